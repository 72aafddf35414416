package com.mivarex.prescreen.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options GlideRequests keeps.
 */
public class GlideOptions extends RequestOptions {
}
