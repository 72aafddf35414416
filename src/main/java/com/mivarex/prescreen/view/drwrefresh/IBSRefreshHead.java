package com.mivarex.prescreen.view.drwrefresh;

/**
 * A pull-down refresh header: told of the pull distance, reaching the bound, release, start and
 * stop; it gives its own height.
 */
public interface IBSRefreshHead {
    void onPullDown(int distance);

    void onBound();

    void onFingerUp(int distance);

    void onStart();

    void onStop();

    int headViewHeight();
}
