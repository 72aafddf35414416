/*
 * Builds settings rows with a title and a subtitle taken from two parallel arrays, and highlights
 * row 1's subtitle when a new version has been found.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.prescreen.R;

import java.util.List;

public class BSSettingsTitleSubAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mTitleContent;
    /**
     * Public and not filled here, so getIamge needs it assigned from outside first.
     */
    public List<ImageView> mList;
    /**
     * Indexed by the same row position as mTitleContent, so it must be at least as long. getCount
     * uses only the title array.
     */
    private String[] mTitleItemContent;

    public BSSettingsTitleSubAdapter(Context context, String[] titleContent, String[] subtitleContent) {
        mContext = context;
        mTitleContent = titleContent;
        mTitleItemContent = subtitleContent;
    }

    public ImageView getIamge(int i) {
        return mList.get(i);
    }

    @Override
    public int getCount() {
        return mTitleContent.length;
    }


    @Override
    public Object getItem(int i) {
        return mTitleContent[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private boolean mFoundNewVersion;

    /**
     * Does not refresh the rows. The new color shows after notifyDataSetChanged or the next bind
     * of row 1.
     */
    public void setFoundNewVersion(boolean foundNewVersion) {
        mFoundNewVersion = foundNewVersion;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubTitleHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.bs_settings_sub_title_content_item, null);
            holder = new SubTitleHolder();
            holder.mContentTV = view.findViewById(R.id.bs_setting_sub_content_tv);
            holder.mSubContentTV = view.findViewById(R.id.bs_settings_sub_info_tv);
            holder.mSubIV = view.findViewById(R.id.bs_sub_title_content_iv);
            // The layout's subtitle colors are saved once, at inflation and before any recoloring,
            // so a view recycled from row 1 can be set back for other rows.
            holder.mLayoutSubColors = holder.mSubContentTV.getTextColors();
            view.setTag(holder);
        } else {
            holder = (SubTitleHolder) view.getTag();
        }
        holder.mContentTV.setText(mTitleContent[i]);
        holder.mSubContentTV.setText(mTitleItemContent[i]);
        // Row 1's subtitle color is highlighted when a new version was found. Other rows are set
        // back to the color from the layout.
        if (i == 1) {
            int colorResId = mFoundNewVersion ? R.color.bs_prescreen_search_confirm : R.color.bs_prescreen_settings_text_list_item_sub;
            holder.mSubContentTV.setTextColor(mContext.getColor(colorResId));
        } else {
            holder.mSubContentTV.setTextColor(holder.mLayoutSubColors);
        }
        return view;
    }


    class SubTitleHolder {
        private TextView mContentTV;
        private ImageView mSubIV;
        private TextView mSubContentTV;
        private ColorStateList mLayoutSubColors;
    }
}
