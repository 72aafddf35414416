/*
 * Shows one row per DualAppModel with its title and icon, creating a holder only for newly
 * inflated rows.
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
import com.mivarex.prescreen.model.DualAppModel;

import java.util.List;

public class BSDualAppChooseAdapter extends BaseAdapter {
    public List<DualAppModel> mDualAppModels;
    private Context mContext;

    public BSDualAppChooseAdapter(Context context, List<DualAppModel> arraylist) {
        // The list is stored, not copied, so changes the caller makes to it appear after the next
        // refresh.
        mDualAppModels = arraylist;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDualAppModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mDualAppModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view gets its holder tagged here. The lines below read the tag for both new and
        // recycled views, so every view passed back must have come from this adapter.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.bs_dual_app_choose_item, null);

            DualAppHolder dualAppHolder = new DualAppHolder();
            dualAppHolder.mTitle = view.findViewById(R.id.bs_dual_app_choose_title);
            dualAppHolder.mIcon = view.findViewById(R.id.bs_dual_app_choose_icon);
            view.setTag(dualAppHolder);
        }
        DualAppHolder dualAppHolder = (DualAppHolder)view.getTag();
        dualAppHolder.mTitle.setText(mDualAppModels.get(i).getTitle());
        dualAppHolder.mIcon.setImageDrawable(mDualAppModels.get(i).getIcon());
        return view;
    }

    class DualAppHolder {
        private TextView mTitle;
        private ImageView mIcon;
    }
}
