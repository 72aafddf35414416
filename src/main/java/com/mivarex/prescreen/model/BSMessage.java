package com.mivarex.prescreen.model;

/**
 * EventBus event with no data: the chosen search engine has changed.
 */
public class BSMessage {
}
