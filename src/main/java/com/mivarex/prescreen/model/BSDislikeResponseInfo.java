package com.mivarex.prescreen.model;

/**
 * Reply of the older feed's dislike report: ret 0 on success.
 */
public class BSDislikeResponseInfo {
    private int ret;

    public int getRet() {
        return ret;
    }
}
