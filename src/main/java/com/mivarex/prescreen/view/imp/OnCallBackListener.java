package com.mivarex.prescreen.view.imp;

/**
 * A plain call back with no data (the dislike panel tells the news adapter to redraw).
 */
public interface OnCallBackListener {
    void callback();
}
