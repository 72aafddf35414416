package com.mivarex.prescreen.view.imp;

/**
 * The reply of a dislike report, or its failure.
 */
public interface IDislikeListener {
    void getResponse(String response);

    void onFailure(Exception e);
}
