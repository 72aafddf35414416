package com.mivarex.prescreen.view.drwrefresh;

/**
 * Told by a card when its pull-down refresh is over, so the page can put its header back.
 */
public interface IPullDownRefreshResetHeaderCallBackListener {
    void resetHeaderViewCallback();
}
