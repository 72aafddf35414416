/*
 * Shows each settings card as a row whose switch reflects and writes a per-card preference, and
 * lets the rows be reordered by dragging. onBindViewHolder hands every row to
 * SwitchViewHolder.bindItems, which reads the stored status through CardStatusUtil and wires a
 * drag handle that calls the IDragListener when touched. setDragable swaps the switch for the drag
 * handle in every row by forcing a full rebind. A tap on a row toggles its switch through
 * reflection, and the checked-change callback saves the new state and notifies the optional
 * ISwitchCheckedChangedListner.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.drag.IDragListener;
import com.mivarex.prescreen.formiuihome.module.BsSettingItem;
import com.mivarex.prescreen.formiuihome.util.CardStatusUtil;
import com.mivarex.prescreen.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import miui.widget.SlidingButton;

public class BsSettingsSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BsSettingItem> mBsSettingItems;
    private Context mContext;
    private IDragListener mIDragListener;
    /**
     * When true, rows show the drag handle and hide the switch; when false, the reverse.
     */
    private boolean isDragable;
    private static final String TAG = "BsSettingsSortAdapter";
    private ISwitchCheckedChangedListner mISwitchCheckedChangedListner;

    public void setISwitchCheckedChangedListner(ISwitchCheckedChangedListner mISwitchCheckedChangedListner) {
        this.mISwitchCheckedChangedListner = mISwitchCheckedChangedListner;
    }

    public BsSettingsSortAdapter(Context context, ArrayList<BsSettingItem> bsSettingItems,
                                 IDragListener listener) {
        mContext = context;
        mBsSettingItems = bsSettingItems;
        mIDragListener = listener;
    }

    public boolean isDragable() {
        return isDragable;
    }

    /**
     * Every row is rebound because the visibility of the switch and the handle is only applied
     * inside bindItems.
     */
    public void setDragable(boolean dragable) {
        isDragable = dragable;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout and holder, so the view type argument is ignored and
        // onBindViewHolder can always cast to SwitchViewHolder.
        View view = LayoutInflater.from(mContext).inflate(R.layout.bs_settings_title_content_item, viewGroup, false);
        return new SwitchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        BsSettingItem bsSettingItem = mBsSettingItems.get(position);
        SwitchViewHolder switchViewHolder = (SwitchViewHolder) viewHolder;
        switchViewHolder.bindItems(position, bsSettingItem, viewHolder);
    }

    @Override
    public int getItemCount() {
        return mBsSettingItems.size();
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private TextView mContentTV;
        private TextView mDesc;
        private SlidingButton aSwitch;
        private View mDragTag;
        private View mContentView;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            mContentView = itemView.findViewById(R.id.settings_card_item_content);
            mContentTV = itemView.findViewById(R.id.bs_setting_content_tv);
            aSwitch = itemView.findViewById(R.id.bs_setting_sw);
            mDesc = itemView.findViewById(R.id.bs_setting_subtitle_tv);
            mDragTag = itemView.findViewById(R.id.bs_setting_darg);
            // The switch is made unclickable so that taps go to the row's click listener, which
            // toggles it; the saving work runs from the perform-checked-change listener registered
            // on the switch.
            aSwitch.setClickable(false);
            itemView.setOnClickListener(this);
            aSwitch.setOnPerformCheckedChangeListener(this);
        }

        public void bindItems(int position, BsSettingItem bsSettingItem, RecyclerView.ViewHolder viewHolder) {
            mContentTV.setText(bsSettingItem.getResTitleId());
            mDesc.setText(bsSettingItem.getResContentId());
            // The switch shows the status persisted under this card's preference key, not any
            // state held on the item object.
            boolean checked = CardStatusUtil.getCardStatus(mContext, bsSettingItem.getPrefKey());
            aSwitch.setChecked(checked);
            // Both tags carry the item: onClick uses the row tag to check that the row is bound,
            // and onCheckedChanged reads the switch tag to find which preference key to write.
            itemView.setTag(bsSettingItem);
            aSwitch.setTag(bsSettingItem);
            // outside Tencent builds the last item cannot be dragged
            if (Utils.isForTencent() ? position < mBsSettingItems.size() : position < (mBsSettingItems.size() - 1)) {
                mDragTag.setAlpha(1.0f);
                mDragTag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
                            // Dragging starts on the first touch-down for the holder passed into
                            // bindItems; returning false leaves the event free for other handlers.
                            mIDragListener.startDrag(viewHolder);
                        }
                        return false;
                    }
                });
            } else {
                mDragTag.setAlpha(0.5f);
                // The listener must be cleared here because holders are reused, and a handle bound
                // earlier for a draggable position would otherwise keep starting drags.
                mDragTag.setOnTouchListener(null);
            }
            if (isDragable) {
                aSwitch.setVisibility(View.GONE);
                mDragTag.setVisibility(View.VISIBLE);
            } else {
                aSwitch.setVisibility(View.VISIBLE);
                mDragTag.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            Object tagObject = v.getTag();
            if (tagObject instanceof BsSettingItem) {
                SlidingButton aSwitch = itemView.findViewById(R.id.bs_setting_sw);
                Log.v(TAG, "before onClick, isChecked:" + aSwitch.isChecked() + " " + aSwitch);
                animateToggle(aSwitch);
            }
        }

        private void animateToggle(SlidingButton aSwitch) {
            try {
                // getDeclaredMethod only searches the switch's own runtime class, and
                // setAccessible lets a non-public method be called; if the method is missing or
                // the call fails, the stack trace is printed and the tap changes nothing.
                Method clazz = aSwitch.getClass().getDeclaredMethod("animateToggle", (Class[])null);
                clazz.setAccessible(true);
                clazz.invoke(aSwitch, (Object[])null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        public void onSelectChange() {
            // Raises the row while it is being dragged, and clearView drops it back to zero;
            // neither method is called from this adapter's own code.
            itemView.setElevation(30f);
        }

        public void clearView() {
            itemView.setElevation(0f);
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Log.v(TAG, "isChecked:" + isChecked + " " + button);
            // The item comes from the tag set in bindItems, so the key that gets saved belongs to
            // the row this switch is in.
            BsSettingItem bsSettingItem = (BsSettingItem) button.getTag();
            CardStatusUtil.setCardStatus(mContext, bsSettingItem.getPrefKey(), isChecked);
            if (mISwitchCheckedChangedListner != null){
                mISwitchCheckedChangedListner.sendChangedNotifacation();
            }
        }
    }

    /**
     * Called after any switch change has been saved; it carries no detail about which card
     * changed.
     */
    public interface ISwitchCheckedChangedListner{
        void sendChangedNotifacation();
    }
}
