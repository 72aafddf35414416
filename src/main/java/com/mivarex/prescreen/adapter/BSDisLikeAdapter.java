/*
 * Lists dislike reasons, one text per row, and picks each row's background from its place in the
 * list.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.prescreen.R;

import java.util.List;

public class BSDisLikeAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mContentList;
    /**
     * Public and not filled by this class, so it must be assigned from outside before getIamge is
     * called.
     */
    public List<ImageView> mList;

    public BSDisLikeAdapter(Context context, List<String> contentList) {
        mContext = context;
        mContentList = contentList;
    }

    public ImageView getIamge(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mContentList.size();
    }

    @Override
    public Object getItem(int i) {
        return mContentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubTitleHolder holder;
        if (view == null) {
            // Inflated without a parent, so the layout parameters on the row's root are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.bs_news_dislike_item, null);
            holder = new SubTitleHolder();
            holder.mContentTV = view.findViewById(R.id.bs_news_dislike_content_tv);
            view.setTag(holder);
        } else {
            holder = (SubTitleHolder) view.getTag();
        }
        holder.mContentTV.setText(mContentList.get(i));
        // A single row takes the plain background. Otherwise row 0 gets top corners, the last row
        // gets bottom corners and the rest get none, so three rows come out top, none, bottom.
        if (mContentList.size() == 1) {
            view.setBackgroundResource(R.drawable.list_item_selector_bg_no_corners);
        } else {
            if (i == 0) {
                view.setBackgroundResource(R.drawable.list_item_selector_bg_top_corners);
            } else if (i == mContentList.size() - 1) {
                view.setBackgroundResource(R.drawable.list_item_selector_bg_bottom_corners);
            } else {
                view.setBackgroundResource(R.drawable.list_item_selector_bg_no_corners);
            }
        }
        return view;
    }


    class SubTitleHolder {
        private TextView mContentTV;
        private TextView mSubContentTV;
    }
}
