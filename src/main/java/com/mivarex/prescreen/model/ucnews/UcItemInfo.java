package com.mivarex.prescreen.model.ucnews;

/**
 * One entry of a channel page's item order; its id keys the article in the reply's articles map.
 */
public class UcItemInfo {
    private String id;

    public String getId() {
        return id;
    }
}
