/*
 * Backs a draggable list of quick-start shortcuts on an edit screen, giving each item an id so the
 * DynamicListView can track it while rows move. Two maps link each QuickStart to an index and
 * back; they are filled in the constructor and again in notifyData. getView binds a title, a drag
 * handle and an add or remove button for each row. Touching the handle asks the list view to start
 * dragging, and tapping the button hands the item to the activity to show or hide it.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.quickstart.FrequentlyShortcutEditActivity;
import com.mivarex.prescreen.util.ResourceUtils;
import com.mivarex.prescreen.view.DynamicListView;

import java.util.HashMap;
import java.util.List;

public class FrequentlyShortcutEditAdapter extends BaseAdapter {
    private static final int INVALID_ID = -1;
    private List<QuickStart> mQuickStartList;
    //存储QuickStart对应的id,即其在列表中的位置,用于标识uid
    private HashMap<QuickStart,Integer> mIdMap = new HashMap<>();
    //存储id所对应的QuickStart,方便后续使用uid获取QuickStart对象
    private HashMap<Integer,QuickStart> mItemMap = new HashMap<>();
    private FrequentlyShortcutEditActivity mActivity;
    private Context mContext;
    private DynamicListView mDynamicListView;

    public FrequentlyShortcutEditAdapter(List<QuickStart> items,DynamicListView dynamicListView,FrequentlyShortcutEditActivity activity){
        this.mQuickStartList = items;
        // Ids are the indexes at construction time, so a three-item list gives ids 0, 1 and 2;
        // because getItemId looks the id up by object rather than by position, an item keeps its
        // id if the list order changes.
        for (int i = 0;i<items.size();i++){
            mIdMap.put(items.get(i),i);
            mItemMap.put(i,items.get(i));
        }
       this.mActivity = activity;
       this.mContext = activity.getApplicationContext();
       this.mDynamicListView = dynamicListView;

    }

    public void notifyData(List<QuickStart> items){
        this.mQuickStartList = items;
        // Each index is remapped to the item now at that position, so after this call getItemForId
        // follows the new order.
        for (int i = 0;i<items.size();i++){
            mIdMap.put(items.get(i),i);
            mItemMap.put(i,items.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mQuickStartList.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuickStartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions outside the range of mapped ids return INVALID_ID (-1); any other position
        // returns the index recorded for the object found there.
        if (position < 0 || position >= mIdMap.size()){
            return INVALID_ID;
        }
        QuickStart item = (QuickStart) getItem(position);
        return mIdMap.get(item);
    }

    public QuickStart getItemForId(long itemId){
        // The long id is narrowed to int to match the map's Integer keys.
        int id = (int)itemId;
        return mItemMap.get(new Integer(id));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.frequentlly_shortcut_edit_item,parent,false);
            viewHolder = new ViewHolder(convertView,position);
            convertView.setTag(viewHolder);
        }else {
            // Views are recycled, so every field below is reset on each bind, including position,
            // which may differ from the value the holder was created with.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTitile.setText(ResourceUtils.getStringId(mContext,mQuickStartList.get(position).title));
        viewHolder.position = position;
        // A show value of 1 marks a shortcut that is currently shown, giving it a full-opacity
        // handle and a remove icon; any other value dims the handle to half alpha and shows an add
        // icon.
        boolean isShowEdit = mQuickStartList.get(position).show == 1;
        viewHolder.mDragView.setAlpha(isShowEdit ? 1.0f: 0.5f);
        // Dragging needs a shown item and at least two rows; otherwise the handle's listener is
        // cleared so that a recycled view does not keep an old one.
        if (isShowEdit && getCount()>1){
            viewHolder.mDragView.setOnTouchListener(new DargOnTouchListener(position));
        }else {
            viewHolder.mDragView.setOnTouchListener(null);
        }
        viewHolder.mEditView.setImageResource(isShowEdit ? R.drawable.bs_svg_decrease : R.drawable.bs_svg_add);
        viewHolder.mEditView.setOnClickListener(new OnEditClicklistener(position));
        return convertView;
    }


    class OnEditClicklistener implements View.OnClickListener {
         int position;
        public OnEditClicklistener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            QuickStart quickStart = mQuickStartList.get(position);
            boolean isShowEdit = quickStart.show == 1;
            if (isShowEdit){
                // The activity decides whether hiding succeeds; only on success is the item marked
                // hidden with order -1 and passed to QuickStartRunnable on TaskManager's disk IO
                // executor, which keeps that work off the UI thread.
                boolean isSuccess = mActivity.updateHideDatas(quickStart);
                if (isSuccess){
                    quickStart.order = -1;
                    quickStart.show = 0;
                    TaskManager.getDefault().diskIO().execute(new FrequentlyShortcutEditActivity.QuickStartRunnable(quickStart));
                }

            }else {
                // Showing an item is left entirely to the activity; none of the item's fields are
                // changed here.
                mActivity.updateShowDatas(quickStart);
            }
        }
    }

    class DargOnTouchListener implements View.OnTouchListener{
        private int position;

        public DargOnTouchListener(int position){
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
                mDynamicListView.startDragging(position);
            }
            // Returning false means the touch is not consumed here.
            return false;
        }
    }

    private class ViewHolder{
        private View convertView;
        private TextView mTitile;
        private ImageView mEditView;
        private View mDragView;
        int position;

        private ViewHolder(View convertView,int position) {
            this.convertView = convertView;
            this.position = position;
            this.mTitile = convertView.findViewById(R.id.tv_title);
            this.mEditView = convertView.findViewById(R.id.iv_edit);
            this.mDragView = convertView.findViewById(R.id.iv_drag);
        }
    }
}
