package com.mivarex.prescreen.view.imp;

/**
 * Told by the news card when a refresh of the news list has been asked for.
 */
public interface INewsRefreshCallBackListener {
    void refreshNewsCallback();
}
