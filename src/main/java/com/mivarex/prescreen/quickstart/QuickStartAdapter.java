/*
 * Backs one quick-start grid in QuickStartActivity, in one of two modes chosen by canDelete. In
 * delete mode it serves the show grid: it always offers ten cells, blanks the cells past the list,
 * and starts a drag on long-press. In that mode a tap sends the item back to the hide or tools
 * grid and saves it with order -1 and show 0. In add mode a tap asks the activity to add the item
 * and removes it here only if the activity accepts. The shadow builder records the grab offset and
 * copies the dragged cell into a reused bitmap that the activity animates on drop.
 */
package com.mivarex.prescreen.quickstart;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.util.ResourceUtils;

import java.util.List;

public class QuickStartAdapter extends RecyclerView.Adapter<QuickStartAdapter.QuickStartViewHolder>
        implements View.OnLongClickListener, View.OnClickListener{

    private static final String TAG = QuickStartAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;
    QuickStartActivity mActivity;

    List<QuickStart> mQuickStarts;
    boolean mDelete;
    /**
     * Read as coordinates in the grid's space, since the shadow builder subtracts the cell's left
     * and top from them.
     */
    private float[] mRecyclerViewTouchPosition;
    private Canvas mTmpCanvas;
    /**
     * Created on the first long-press at that cell's size and reused for every later drag.
     */
    private Bitmap mTmpBitmap;
    private QuickStartDragShadowBuilder mShadowBuilder;

    public QuickStartAdapter(QuickStartActivity activity, List<QuickStart> quickStarts, boolean canDelete){
        mActivity = activity;
        mQuickStarts = quickStarts;
        mDelete = canDelete;
    }

    public void setRecyclerViewTouchPosition(float[] position){
        mRecyclerViewTouchPosition = position;
    }

    @Override
    public QuickStartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_start_list, parent, false);
        return new QuickStartViewHolder(view);
    }

    public Bitmap getTmpBitmap(){
        return mTmpBitmap;
    }

    /**
     * Null until the first drag has started.
     */
    public Point getOffsetPoint(){
        return mShadowBuilder == null ? null : mShadowBuilder.getOffset();
    }

    @Override
    public void onBindViewHolder(QuickStartViewHolder holder, int position) {
        if (mQuickStarts.size() > position){
            QuickStart item = mQuickStarts.get(position);
            if ("contacts".equals(item.type)){
                ContactManager.ContactInfo contactInfo = item.contactInfo;
                if (contactInfo == null){
                    contactInfo = QuickStartManager.getDefault().getContactInfo(item);
                }
                if(contactInfo != null){
                    if(contactInfo.drawable != null){
                        holder.icon.setImageDrawable(contactInfo.drawable);
                    } else {
                        Drawable d = mActivity.getDrawable(R.drawable.new_contacts);
                        holder.icon.setImageDrawable(d);
                    }
                    holder.textTitle.setText(contactInfo.displayName);
                }
            } else {
                // Non-contact entries store resource names that are turned into ids at bind time.
                holder.icon.setImageDrawable(mActivity.getDrawable(ResourceUtils.getDrawableId(mActivity, item.icon)));
                holder.textTitle.setText(mActivity.getText(ResourceUtils.getStringId(mActivity, item.title)));
                holder.textSubTitle.setVisibility(View.GONE);
            }

            // A minus badge marks removable show cells; a plus badge marks addable cells.
            holder.dot.setImageDrawable(mActivity.getDrawable(mDelete ? R.drawable.bs_svg_decrease : R.drawable.bs_svg_add));
            if (mDelete){
                holder.rootView.setOnLongClickListener(this);
            }
            holder.rootView.setOnClickListener(this);
        } else {
            // Placeholder cell past the list end: views are blanked and listeners cleared so a tap
            // or long-press does nothing.
            holder.icon.setImageResource(0);
            holder.dot.setImageResource(0);
            holder.textTitle.setText("");
            holder.textSubTitle.setText("");
            holder.rootView.setOnClickListener(null);
            holder.rootView.setOnLongClickListener(null);
        }
        // The position tag is read by onClick and by the activity's ACTION_DRAG_STARTED.
        holder.rootView.setTag(position);
        // The dragged item's cell stays invisible while it moves, since the shadow stands in for
        // it.
        holder.rootView.setVisibility(mDelete && position == mActivity.getDragPosition()
                ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        int size = mQuickStarts.size();
        // The show grid always lays out ten cells, matching the activity's ten-item limit.
        return mDelete ? 10 : size;
    }

    @Override
    public boolean onLongClick(View v) {
        // Empty clip data; the drop is handled entirely by the activity's window drag listener.
        ClipData data = ClipData.newPlainText("", "");
        if (mTmpBitmap == null){
            mTmpBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            mTmpCanvas = new Canvas(mTmpBitmap);
        }
        mShadowBuilder = new QuickStartDragShadowBuilder(v, mRecyclerViewTouchPosition, mTmpCanvas);
        // The view goes in as local state so the activity can read its position tag.
        v.startDragAndDrop(data, mShadowBuilder, v, 0);
        v.setVisibility(View.INVISIBLE);
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        return true;
    }

    public static class QuickStartDragShadowBuilder extends View.DragShadowBuilder{
        private float[] tmp;
        private Canvas tmpCanvas;
        private Point offset;

        public QuickStartDragShadowBuilder(View view, float[] position, Canvas canvas){
            super(view);
            this.tmp = position;
            this.tmpCanvas = canvas;
        }

        public Point getOffset(){
            return offset;
        }

        /**
         * Grab point is the touch relative to the cell. Example: touch (130,40) on a cell at left
         * 100, top 0 gives (30,40). The cell centre is used when no touch array is set, and the
         * result is kept for the drop animation.
         */
        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            View view = getView();
            if (view != null){
                outShadowSize.set(view.getWidth(), view.getHeight());
                if (tmp != null){
                    outShadowTouchPoint.set((int)(tmp[0] - view.getLeft()), (int)(tmp[1] - view.getTop()));
                } else {
                    outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
                }
                offset = outShadowTouchPoint;
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
            View view = getView();
            if (view != null){
                // Clears the reused bitmap before drawing the cell into it, so nothing from an
                // earlier drag remains.
                tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                view.draw(tmpCanvas);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int)v.getTag();
        // Taps on placeholder cells past the list end are ignored.
        if (position >= mQuickStarts.size()){
            return;
        }
        QuickStart item = mQuickStarts.get(position);
        if (mDelete){
            if ("qs".equals(item.type)){
                mActivity.updateHideQsDatas(item);
            } else if ("tools".equals(item.type)) {
                mActivity.updateToolQsDatas(item);
            }
            // An item whose type is neither "qs" nor "tools" still leaves the show list but goes
            // to no other grid.
            mQuickStarts.remove(position);
            mActivity.updateQuickStartTips();
            notifyDataSetChanged();
            item.order = -1;
            item.show = 0;
            TaskManager.getDefault().diskIO().execute(new QuickStartActivity.QuickStartRunnable(item, mActivity.getHandler()));
        } else {
            // Removed here only when the activity accepted it, so a full show grid leaves the item
            // where it is.
            if (mActivity.updateShowQsDatas(item)){
                mQuickStarts.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    public static class QuickStartViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rootView;
        ImageView icon;
        ImageView dot;
        TextView textTitle;
        TextView textSubTitle;
        public QuickStartViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            icon = itemView.findViewById(R.id.icon);
            dot = itemView.findViewById(R.id.dot);
            textTitle = itemView.findViewById(R.id.title);
            textSubTitle = itemView.findViewById(R.id.sub_title);
        }
    }
}
