/*
 * Loads remote images into an ImageView with Glide, showing a default drawable while loading.
 */
package com.mivarex.prescreen.util;

import android.content.Context;
import android.widget.ImageView;

import com.mivarex.prescreen.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoadUtils {

    public static void loadNewsImageView(Context context, String imgUrl, ImageView imageView, int width, int height)  {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_loading_image)
                .error(R.drawable.default_loading_image);
        // The size is added as extra query parameters joined with "&"; e.g. "a?id=7" with 300 and
        // 200 gives "a?id=7&width=300&height=200".
        String url = imgUrl + "&width=" + width + "&height=" + height;
        Glide.with(context).load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Unlike the sized overload, this sends the URL unchanged and sets no error drawable.
     */
    public static void loadNewsImageView(Context context, String imgUrl, ImageView imageView)  {
        Glide.with(context).load(imgUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.default_loading_image))
                .into(imageView);
    }
}
