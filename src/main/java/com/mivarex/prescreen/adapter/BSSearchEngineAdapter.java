/*
 * Lists search engines as radio rows and marks the one whose id equals selectedId, which starts
 * from the saved preference. Selection goes by engine id, not by position, so the marked row
 * follows the engine wherever it sits in the array.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.PreferenceUtils;

public class BSSearchEngineAdapter extends BaseAdapter {
    private Context mContext;
    private ConstantUtils.SearchEngine[] mTitleContent;
    /**
     * An engine id, not a row index. If it matches no engine, no row is checked.
     */
    private int selectedId;

    public BSSearchEngineAdapter(Context context, ConstantUtils.SearchEngine[] contentList) {
        mContext = context;
        mTitleContent = contentList;
        selectedId = PreferenceUtils.getSearchEngineSelected(mContext);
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

    /**
     * Changes only the in-memory choice. It neither saves it nor refreshes the list, so rows keep
     * their old look until notifyDataSetChanged is called.
     */
    public void setSelectedId(int position) {
        selectedId = mTitleContent[position].id;
    }

    public boolean isSelectedPosition(int position) {
        return mTitleContent[position].id == selectedId;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubTitleHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.bs_settings_search_item, null);
            holder = new SubTitleHolder();
            holder.mContentTV = view.findViewById(R.id.bs_setting_search_engine_name_tv);
            holder.mSubIV = view.findViewById(R.id.bs_setting_search_engine_name_iv);
            view.setTag(holder);
        } else {
            holder = (SubTitleHolder) view.getTag();
        }
        ConstantUtils.SearchEngine se = mTitleContent[i];
        holder.mContentTV.setText(se.name);
        // Text color and radio state are both set on every bind, so a recycled row that showed the
        // selected engine is cleared for an unselected one.
        int colorResId = selectedId == se.id ? R.color.bs_prescreen_search_confirm : R.color.bs_prescreen_settings_text_list_item;
        holder.mContentTV.setTextColor(mContext.getResources().getColor(colorResId, null));

        holder.mSubIV.setChecked(selectedId == se.id);
        return view;
    }


    class SubTitleHolder {
        private TextView mContentTV;
        private RadioButton mSubIV;
        private TextView mSubContentTV;
    }
}
