/*
 * Builds settings rows that pair a title with a switch. Each switch's checked state comes from the
 * helper listener under a preference key picked by row index. Each bind records the row's switch
 * in mSwitchList so that callers can reach it through getSwitch.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;

import java.util.ArrayList;
import java.util.List;

import miui.widget.SlidingButton;

/**
 * Settings rows, each with a title and a switch. mSwitchList holds, at each row position, the
 * switch last bound to that row.
 */
public class BSSettingsTitleAdapter extends BaseAdapter {
    public List<SlidingButton> mSwitchList;
    private Context mContext;
    private String[] mTitleContent;
    /**
     * Must be non-null, because getState calls it for every bound row.
     */
    private PreScreenHelperListener mPreScreenHelperListener;

    public BSSettingsTitleAdapter(Context context, String[] titleContent, PreScreenHelperListener helperListener) {
        mContext = context;
        mTitleContent = titleContent;
        mSwitchList = new ArrayList<>();
        mPreScreenHelperListener = helperListener;
    }

    /**
     * Indexes by row position, returning the switch last bound to that row.
     */
    public SlidingButton getSwitch(int position) {
        // Throws IndexOutOfBoundsException for a row past the highest one bound so far, and gives
        // null for a lower row that has not been bound yet.
        return mSwitchList.get(position);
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
     * Rows 0 to 3 each have their own key, and every index from 4 up shares the last key. A title
     * array longer than five rows therefore repeats that switch state.
     */
    private boolean getState(int i) {
        boolean flag = false;
        switch (i) {
            case 0:
                flag = mPreScreenHelperListener.getSwitchState(mContext, "bs_is_opened_shortcut");
                break;
            case 1:
                flag = mPreScreenHelperListener.getSwitchState(mContext, "bs_is_opened_New Game Express");
                break;
            case 2:
                flag = mPreScreenHelperListener.getSwitchState(mContext, "bs_is_opened_recent_game");
                break;
            case 3:
                flag = mPreScreenHelperListener.getSwitchState(mContext, "bs_is_opened_game_statistics");
                break;
            default:
                flag = mPreScreenHelperListener.getSwitchState(mContext, "bs_is_opened_game_game_news");
                break;
        }
        return flag;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TitleHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.bs_settings_title_content_item, null);
            holder = new TitleHolder();
            holder.mContentTV = view.findViewById(R.id.bs_setting_content_tv);
            holder.aSwitch = view.findViewById(R.id.bs_setting_sw);
            view.setTag(holder);
        } else {
            holder = (TitleHolder) view.getTag();
        }
        // The switch state is read each time a row is bound, so a recycled view shows its new row.
        holder.aSwitch.setChecked(getState(i));
        // Pads with nulls up to index i so that set() stays in range. Binding row 3 first into an
        // empty list adds four nulls, then fills index 3.
        while (mSwitchList.size() <= i) {
            mSwitchList.add(null);
        }
        // A recycled view's switch also stays listed under its former row, so two positions may
        // hold the same SlidingButton.
        mSwitchList.set(i, holder.aSwitch);
        holder.mContentTV.setText(mTitleContent[i]);
        return view;
    }


    class TitleHolder {
        private TextView mContentTV;
        private SlidingButton aSwitch;
    }
}
