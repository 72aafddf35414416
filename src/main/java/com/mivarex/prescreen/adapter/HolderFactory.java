/*
 * Maps a news item's view type to its layout and holder class, so callers in this package get a
 * ready holder from a single integer.
 */
package com.mivarex.prescreen.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.holder.HolderBase;
import com.mivarex.prescreen.adapter.holder.LargerHolder;
import com.mivarex.prescreen.adapter.holder.RightHolder;
import com.mivarex.prescreen.adapter.holder.ThreeHolder;
import com.mivarex.prescreen.adapter.holder.VideoHolder;

public class HolderFactory {
    static HolderBase getItemHolder(LayoutInflater inflater, int viewType) {
        View view;
        // Types 1 to 4 select the larger, three, right and video layouts in turn; any other value,
        // such as 0 or 5, falls back to the right layout with a RightHolder.
        switch (viewType) {
            case 1:
                // Inflating with a null root means the layout's own root layout parameters are not
                // applied until the view is attached to a parent.
                view = inflater.inflate(
                        R.layout.bs_news_picture_larger, null);
                return new LargerHolder(view);
            case 2:
                view = inflater.inflate(
                        R.layout.bs_news_picture_three, null);
                return new ThreeHolder(view);
            case 3:
                view = inflater.inflate(
                        R.layout.bs_news_picture_right, null);
                return new RightHolder(view);
            case 4:
                view = inflater.inflate(
                        R.layout.bs_news_picture_video, null);
                return new VideoHolder(view);
            default:
                view = inflater.inflate(
                        R.layout.bs_news_picture_right, null);
                return new RightHolder(view);

        }

    }
}
