/*
 * Shows quick-start entries in a RecyclerView in one of two modes chosen at construction: delete
 * mode lists the shown entries plus empty placeholder slots and supports dragging, and add mode
 * lists candidate entries. Each bind stores the item's adapter position in its root view's tag,
 * which onClick reads back to find the entry. A tap either removes an entry and persists it as
 * hidden on the disk IO executor, or hands it to the owning QuickStartExpandView. A long press in
 * delete mode starts a system drag whose shadow builder also paints the item into a reused bitmap,
 * which the owner reads through getTmpBitmap and getOffsetPoint.
 */
package com.mivarex.prescreen.quickstart;

import android.content.ClipData;
import android.content.Context;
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
import android.widget.Toast;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.util.ResourceUtils;
import com.mivarex.prescreen.view.shortcut.QuickStartExpandView;

import java.util.List;

public class QuickStartExpandAdapter extends RecyclerView.Adapter<QuickStartExpandAdapter.QuickStartViewHolder> implements View.OnLongClickListener, View.OnClickListener {
    private static final String TAG = "QuickStartExpandAdapter";
    private Context mContext;
    List<QuickStart> mQuickStarts;
    /**
     * True for the delete mode over shown entries, false for the add mode; it changes the item
     * count, the dot icon, whether a long press drags, and what a tap does.
     */
    boolean mDelete;
    QuickStartExpandView mQuickStartExpandView;
    /**
     * The bitmap and canvas are created together on the first long press, sized from that item,
     * and reused for every later drag.
     */
    private Bitmap mTmpBitmap;
    private Canvas mTmpCanvas;
    private QuickStartDragShadowBuilder mShadowBuilder;
    /**
     * Touch point in RecyclerView coordinates, set by the owner before a long press and passed to
     * each new shadow builder; when null, the shadow is grabbed at its center.
     */
    private float[] mRecyclerViewTouchPosition;
    private Toast mToast;

    public QuickStartExpandAdapter(QuickStartExpandView quickStartExpandView, Context context, List<QuickStart> quickStarts, boolean delete) {
        mQuickStartExpandView = quickStartExpandView;
        mContext = context;
        mQuickStarts = quickStarts;
        mDelete = delete;
    }

    public void setRecyclerViewTouchPosition(float[] position) {
        mRecyclerViewTouchPosition = position;
    }

    /**
     * Keeps the caller's list reference, so removals made later in onClick act on that same list.
     */
    public void updateDatas(List<QuickStart> quickStarts) {
        mQuickStarts = quickStarts;
        notifyDataSetChanged();
    }

    @Override
    public QuickStartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quick_start_list, parent, false);
        return new QuickStartViewHolder(view);
    }

    public Bitmap getTmpBitmap() {
        return mTmpBitmap;
    }

    /**
     * Null until the first drag starts; once the system has asked for shadow metrics it is the
     * touch point inside the shadow.
     */
    public Point getOffsetPoint() {
        return mShadowBuilder == null ? null : mShadowBuilder.getOffset();
    }

    @Override
    public void onBindViewHolder(QuickStartViewHolder holder, int position) {
        // Positions past the end of the list come from delete mode, where getItemCount reports 10
        // slots; they are bound as empty placeholder cells with no click handlers.
        if (mQuickStarts.size() > position) {
            QuickStart quickStart = mQuickStarts.get(position);
            if ("contacts".equals(quickStart.type)) {
                holder.icon.setBackgroundResource(0);
                ContactManager.ContactInfo contactInfo = quickStart.contactInfo;
                // A contact entry without cached info is looked up through QuickStartManager; if
                // that also gives null, only the icon background is reset and the recycled holder
                // keeps its old image and title.
                if (contactInfo == null) {
                    contactInfo = QuickStartManager.getDefault().getContactInfo(quickStart);
                }
                if (contactInfo != null) {
                    Drawable drawable = contactInfo.drawable;
                    if (drawable != null) {
                        holder.icon.setImageDrawable(drawable);
                    } else {
                        holder.icon.setImageDrawable(mContext.getDrawable(R.drawable.new_contacts));
                    }
                    holder.textTitle.setText(contactInfo.displayName);
                }
            } else {
                // Non-contact entries hold resource names in icon and title, which ResourceUtils
                // resolves to ids at bind time.
                holder.icon.setImageDrawable(mContext.getDrawable(ResourceUtils.getDrawableId(mContext, quickStart.icon)));
                holder.icon.setBackgroundResource(0);
                holder.textTitle.setText(mContext.getText(ResourceUtils.getStringId(mContext, quickStart.title)));
                holder.textSubTitle.setVisibility(View.GONE);
            }
            holder.dot.setImageDrawable(mContext.getDrawable(mDelete ? R.drawable.bs_svg_decrease : R.drawable.bs_svg_add));
            // Only delete mode lets an item be dragged, while the click listener is set in both
            // modes.
            if (mDelete) {
                holder.rootView.setOnLongClickListener(this);
            }
            holder.rootView.setOnClickListener(this);
        } else {
            holder.icon.setImageResource(0);
            holder.icon.setBackgroundResource(R.drawable.quick_start_crop);
            holder.dot.setImageResource(0);
            holder.textTitle.setText("");
            holder.textSubTitle.setText("");
            holder.rootView.setOnClickListener(null);
            holder.rootView.setOnLongClickListener(null);
        }
        // Set on every bind because holders are recycled and onClick relies on this tag to find
        // the entry.
        holder.rootView.setTag(position);
        //hide placeholder view when dragging
        holder.rootView.setVisibility((mDelete && position == mQuickStartExpandView.getDragPosition()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        int count = mQuickStarts.size();
        // With 6 entries, positions 0 to 5 show entries and positions 6 to 9 bind as placeholders.
        if (mDelete) {
            count = 10; //允许显示10个位置
        }
        return count;
    }

    @Override
    public boolean onLongClick(View v) {
        // The clip carries empty text, and the dragged view itself goes along as the drag's local
        // state for the drop handler.
        ClipData data = ClipData.newPlainText("", "");
        if (mTmpBitmap == null) {
            mTmpBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            mTmpCanvas = new Canvas(mTmpBitmap);
        }
        // A new builder per drag picks up the current touch position, and the shared canvas lets
        // it repaint the item into mTmpBitmap.
        mShadowBuilder = new QuickStartDragShadowBuilder(v, mRecyclerViewTouchPosition, mTmpCanvas);
        v.startDragAndDrop(data, mShadowBuilder, v, 0);
        // The item is hidden so that only the shadow appears to move; onBindViewHolder keeps the
        // drag position's slot invisible on rebinds.
        v.setVisibility(View.INVISIBLE);
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        return true;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // A tag at or past the list size means a placeholder or a list that has shrunk since
        // binding, so the tap is ignored.
        if (position >= mQuickStarts.size()) {
            return;
        }
        QuickStart quickStart = mQuickStarts.get(position);
        if (mDelete) { //删除
            // At least one entry must stay shown, so tapping the last one only shows a toast.
            if (mQuickStarts.size() <= 1) { //不允许删除
                showNoPositionToast();
                return;
            }
            // Entries go back to the view's matching hidden or tools list by type; any other type,
            // such as contacts, is just removed here.
            if ("qs".equals(quickStart.type)) {
                mQuickStartExpandView.updateHideQsDatas(quickStart);
            } else if ("tools".equals(quickStart.type)) {
                mQuickStartExpandView.updateToolQsDatas(quickStart);
            }

            mQuickStarts.remove(position);
            mQuickStartExpandView.updateQuickStartTips();
            notifyDataSetChanged();
            // Order -1 and show 0 mark the entry as hidden before it is written on the disk IO
            // executor together with the view's handler.
            quickStart.order = -1;
            quickStart.show = 0;
            TaskManager.getDefault().diskIO().execute(new QuickStartExpandView.QuickStartRunnable(quickStart, mQuickStartExpandView.getHandler()));
        } else { //添加
            // In add mode the view decides whether the entry can be added, and the entry leaves
            // this list only when the view accepts it.
            boolean success = mQuickStartExpandView.updateShowQsDatas(quickStart);
            if (success) {
                mQuickStarts.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    private void showNoPositionToast() {
        // Cancelling the earlier toast stops repeated taps from queuing several toasts.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, R.string.quick_start_cannot_reduced, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static class QuickStartViewHolder extends RecyclerView.ViewHolder {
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

    /**
     * Drag shadow for one item, grabbed at the stored touch point; each time the shadow is drawn
     * it also repaints the item into the adapter's shared canvas.
     */
    public static class QuickStartDragShadowBuilder extends View.DragShadowBuilder {

        private Point offset;
        private float[] touchPosition;
        private Canvas tmpCanvas;

        public QuickStartDragShadowBuilder(View v, float[] touchPosition, Canvas canvas) {
            super(v);
            this.touchPosition = touchPosition;
            tmpCanvas = canvas;
        }

        public Point getOffset() {
            return offset;
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            final View view = getView();
            if (view != null) {
                int width = view.getWidth();
                int height = view.getHeight();
                outShadowSize.set(width, height);
                if (touchPosition != null) {
                    // touchPosition holds the touch point in RecyclerView coordinates. Subtracting the
                    // child's left and top gives the point inside the item, e.g. touch x 300 on a
                    // child at left 240 gives 60.
                    int x = (int) (touchPosition[0] - view.getLeft());
                    int y = (int) (touchPosition[1] - view.getTop());
                    outShadowTouchPoint.set(x, y);
                } else {
                    outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
                }
                // Keeps a reference to the point just filled so that getOffsetPoint can report it.
                offset = outShadowTouchPoint;
            }
        }
        @Override
        public void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
            final View view = getView();
            if (view != null) {
                // CLEAR mode empties the reused bitmap, so pixels from an earlier item don't show
                // through transparent areas of this one.
                tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                view.draw(tmpCanvas);
            }
        }
    }
}
