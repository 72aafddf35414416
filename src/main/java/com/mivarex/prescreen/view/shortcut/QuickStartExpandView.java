/*
 * Hosts an editor for quick-start shortcuts inside a scroll view: a fixed row of three icons plus
 * three five-column grids for shown, hidden and tool entries. Setup is driven by inflation:
 * onFinishInflate finds the child views and builds the handler, then initDatas attaches layout
 * managers, adapters and a drag listener, so refreshQuickStartDatas and the update methods work
 * only after that. Dragging reorders the shown list in memory, one cell at a time; when the drag
 * ends, the whole list is renumbered and written through the content provider on the disk IO
 * thread. After each write a message comes back to the main-looper handler, which sends the
 * shortcut-update broadcast.
 */
package com.mivarex.prescreen.view.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.ShortCutListAdapter;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.quickstart.OrderDefaultDesc;
import com.mivarex.prescreen.quickstart.QuickStartExpandAdapter;
import com.mivarex.prescreen.quickstart.QuickStartExpandManager;
import com.mivarex.prescreen.quickstart.QuickStartManager;
import com.mivarex.prescreen.view.DragRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener for the add button and as a QuickStartManager.UpdateListener
 * whose callback does nothing.
 */
public class QuickStartExpandView extends ScrollView implements View.OnClickListener, QuickStartManager.UpdateListener {
    /**
     * Message code posted after each provider write; the handler answers it with a broadcast.
     */
    public static final int WHAT_UPDATE_SHORTCUT = 1;
    private static final String TAG = QuickStartExpandView.class.getSimpleName();
    RecyclerView mShortCutRecyclerView;
    DragRecyclerView mQsShow;
    RecyclerView mQsQs;
    RecyclerView mQsTools;
    ImageView addContacts;
    /**
     * Backing list of the show adapter; the drag listener reorders it in place, while
     * refreshQuickStartDatas swaps in a new list object.
     */
    private List<QuickStart> mShowQsList = new ArrayList<>();
    private List<QuickStart> mHideQsList = new ArrayList<>();
    private List<QuickStart> mToolsQsList = new ArrayList<>();
    private int mOrdinaryPos;//拖动的起始位置与归位的位置
    /**
     * Current index of the dragged item in mShowQsList, or -1 when no drag is running;
     * getDragPosition exposes it.
     */
    private int mLastPosition = -1;
    private ImageView mAnimationView;
    private Toast mToast;
    private static final int INVALID_POS = -1;
    /**
     * Column count of the three quick-start grids; a cell index is row * 5 + column both in
     * findNearestPosition and in the drop animation.
     */
    private static final int SPAN_COL_COUNT = 5;
    private TextView mQuickStartTipsView;

    private Handler mHandler;

    /**
     * RecyclerView在屏幕中的位置(每个view移动的计算需要参照这个值)
     */
    private int[] mShowRecyclerPos;

    private ShortCutListAdapter mShortCutListAdapter;

    /**
     * Three images fill the three-column frequently-used grid as a single row.
     */
    private int[] mShortcuts = new int[]{R.drawable.quick_start_detail_scan, R.drawable.quick_start_detail_pay, R.drawable.quick_start_detail_car};

    QuickStartExpandAdapter mShowAdapter;
    QuickStartExpandAdapter mHideAdapter;
    QuickStartExpandAdapter mToolsAdapter;
    /**
     * Holds this view; it is handed to each expand adapter.
     */
    QuickStartExpandView mQuickStartExpandView;
    /**
     * Static so that the static insertOrUpdate can reach it from the disk IO thread; each new
     * instance overwrites it.
     */
    private static Context mContext;

    public QuickStartExpandView(Context context) {
        this(context, null);
    }

    public QuickStartExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickStartExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QuickStartExpandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initDatas uses the views found here, so these two calls must stay in this order.
        initFindViewById();
        initDatas();
    }

    protected void initFindViewById() {
        mShortCutRecyclerView = findViewById(R.id.frequently_list_rv);
        mQsShow = findViewById(R.id.quick_start_show_rv);
        mQsQs = findViewById(R.id.quick_start_rv);
        mQsTools = findViewById(R.id.quick_tool_rv);
        addContacts = findViewById(R.id.add_contacts);
        addContacts.setOnClickListener(this);
        mAnimationView = findViewById(R.id.drag_animation_view);
        mQuickStartTipsView = findViewById(R.id.quick_start_tips);
        mQuickStartExpandView = QuickStartExpandView.this;
        // The manager gets its context here, ahead of any refreshQuickStartDatas call that reads
        // lists from it.
        QuickStartExpandManager.initContext(getContext());
        // Bound to the main looper, so messages sent by QuickStartRunnable from the disk IO thread
        // run the broadcast on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT_UPDATE_SHORTCUT) {
                    sendBroadcastToAssistView();
                }
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void initDatas() {
        Log.d(TAG, "initDatas: ");
        mShortCutRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        mQsShow.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COL_COUNT));
        mQsQs.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COL_COUNT));
        mQsTools.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COL_COUNT));

        mShortCutListAdapter = new ShortCutListAdapter(mShortcuts, getContext(), 1);
        mShortCutRecyclerView.setAdapter(mShortCutListAdapter);

        // Only the show adapter gets true; it backs the grid that the drag listener reorders.
        mShowAdapter = new QuickStartExpandAdapter(mQuickStartExpandView, getContext(), mShowQsList, true);
        mShowAdapter.setRecyclerViewTouchPosition(mQsShow.getLastTouchPosition());
        mQsShow.setAdapter(mShowAdapter);
        mQuickStartTipsView.setText((mShowQsList != null && !mShowQsList.isEmpty()) ? R.string.quick_start_drag_add_summary : R.string.add_shortcut);
        mHideAdapter = new QuickStartExpandAdapter(mQuickStartExpandView, getContext(), mHideQsList, false);
        mQsQs.setAdapter(mHideAdapter);
        mToolsAdapter = new QuickStartExpandAdapter(mQuickStartExpandView, getContext(), mToolsQsList, false);
        mQsTools.setAdapter(mToolsAdapter);

        // The listener sits on the activity's decor view, so drag x and y are in window
        // coordinates. They line up with getLocationInWindow of the show grid. The overlay's
        // window has no Activity (nor an expand detector to open this editor): it takes this view.
        Activity activity = AssistantApplication.getInstance(getContext()).getActivity();
        (activity != null ? activity.getWindow().getDecorView() : this).setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View dragView, DragEvent dragEvent) {
                // X and y are read for every action, though only DRAG_LOCATION and DROP use them.
                int action = dragEvent.getAction();
                int x = (int) dragEvent.getX();
                int y = (int) dragEvent.getY();

                switch (action) {
                    case DragEvent.ACTION_DRAG_LOCATION:
                        int currPosition = findNearestPosition(x, y);
                        // A negative result (an empty list or a (0, 0) event), or the same cell as
                        // last time, leaves the list alone.
                        if (currPosition >= 0 && currPosition != mLastPosition) {
                            // Moving step by step from the last cell keeps the list in line with
                            // notifyItemMoved; dragging item 1 over cell 3 turns A,B,C,D,E into
                            // A,C,D,B,E.
                            arrayMoveTo(mShowQsList, mLastPosition, currPosition);
                            mShowAdapter.notifyItemMoved(mLastPosition, currPosition);
                            mLastPosition = currPosition;
                        }
                        break;
                    case DragEvent.ACTION_DRAG_STARTED:
                        // The local state is the view given when the drag was started; its tag
                        // must hold an Integer adapter position, or the cast fails.
                        View view = (View) dragEvent.getLocalState();
                        mOrdinaryPos = mLastPosition = (int) view.getTag();
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    // The show list is copied so that later moves in the UI don't change what gets
                    // written, but the QuickStart objects are shared, so the runnable's
                    // renumbering also changes their order fields in the UI list.
                    case DragEvent.ACTION_DRAG_ENDED:
                        //数据库更换
                        TaskManager.getDefault().diskIO().execute(new QuickStartRunnable(new ArrayList<>(mShowQsList), mHandler));
                        // 结束后清空位置
                        mOrdinaryPos = mLastPosition = -1;
                        // After a drop the animation view is visible and its end listener
                        // refreshes the grid; with no drop, nothing else refreshes, so it happens
                        // here.
                        if (mAnimationView.getVisibility() != View.VISIBLE) {
                            mShowAdapter.notifyDataSetChanged();
                        }
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        // Leaving the target puts the item back where the drag began, for example
                        // from 7 back to 2, and moves mLastPosition with it.
                        if (mOrdinaryPos != mLastPosition) {
                            arrayMoveTo(mShowQsList, mLastPosition, mOrdinaryPos);
                            mShowAdapter.notifyItemMoved(mLastPosition, mOrdinaryPos);
                            mLastPosition = mOrdinaryPos;
                            break;
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        int[] loc = new int[2];
                        mQsShow.getLocationInWindow(loc);
                        Log.d(TAG, "QuickStartActivity -> onDrag: location[1]= " + loc[1]);
                        // The image starts at the drop point less the offset the adapter reports,
                        // shifted by the top padding and the current scroll.
                        Point point = mShowAdapter.getOffsetPoint();
                        mAnimationView.setTranslationX(x - point.x);
                        mAnimationView.setTranslationY(y - point.y - getPaddingTop() + getScrollY());

                        // Relies on mShowRecyclerPos from the last findNearestPosition call, which
                        // DRAG_LOCATION events make before the drop.
                        int[] toPos = new int[]{mShowRecyclerPos[0], mShowRecyclerPos[1] - getPaddingTop()};
                        // The target comes from the final index: 7 gives row 1, column 2, so x
                        // adds the widths of children 0 and 1 and y adds one child height; only
                        // row 1 gets a height offset.
                        int row = mLastPosition / SPAN_COL_COUNT;
                        int col = mLastPosition % SPAN_COL_COUNT;
                        for (int i = 0; i < col; i++) {
                            toPos[0] += mQsShow.getChildAt(i).getWidth();
                        }
                        if (row == 1) {
                            toPos[1] += mQsShow.getChildAt(0).getHeight();
                        }
                        // The adapter's bitmap of the dragged cell fades from 0.7 to full alpha
                        // over 250 ms while it slides into place.
                        mAnimationView.setImageBitmap(mShowAdapter.getTmpBitmap());
                        mAnimationView.setVisibility(View.VISIBLE);
                        mAnimationView.setAlpha(0.7f);

                        mAnimationView.animate()
                                .translationX(toPos[0])
                                .translationY(toPos[1])
                                .alpha(1f)
                                .setDuration(250)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // The grid rebinds only after the image lands; DRAG_ENDED
                                        // skips its own refresh while this view is visible.
                                        mShowAdapter.notifyDataSetChanged();
                                        mAnimationView.setVisibility(View.GONE);
                                    }
                                })
                                .start();
                        break;
                }
                // Returning true for every action, STARTED included, keeps this listener receiving
                // the rest of the drag's events.
                return true;
            }
        });
    }

    /**
     * 更新快捷方式数据
     */
    public void refreshQuickStartDatas() {
        // The list objects are replaced rather than refilled, so from here on the drag listener
        // and the update methods act on whatever lists the manager returns.
        mShowQsList = QuickStartExpandManager.getDefault().getShowList();
        mShowAdapter.updateDatas(mShowQsList);
        // The tip was set from the empty list of initDatas.
        mQuickStartTipsView.setText(mShowQsList.isEmpty() ? R.string.add_shortcut : R.string.quick_start_drag_add_summary);
        mHideQsList = QuickStartExpandManager.getDefault().getHideList();
        mHideAdapter.updateDatas(mHideQsList);
        mToolsQsList = QuickStartExpandManager.getDefault().getToolsList();
        mToolsAdapter.updateDatas(mToolsQsList);
    }

    /**
     * Removes and then reinserts, the same semantics as notifyItemMoved: from 0 to 2 turns A,B,C,D
     * into B,C,A,D. Both indices must lie within the list.
     */
    private void arrayMoveTo(List<QuickStart> mList, int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        QuickStart temp = mList.get(fromPosition);
        mList.remove(fromPosition);
        mList.add(toPosition, temp);
    }

    public int getDragPosition() {
        return mLastPosition;
    }

    /**
     * 换算item宽高与父布局Width和Height的比例
     */
    private int mItemWidth, mItemHeight;

    /**
     * Maps a window point to a show-grid index, clamped to the last item. A 500x200 grid at window
     * (20, 300) has 100x100 cells, so (260, 420) gives column 2, row 1 and index 7, which becomes
     * 5 if only 6 items are shown. An empty list gives -1.
     */
    private int findNearestPosition(int left, int top) {
        // Cell size is measured once, on the first drag location. The grid's window position is
        // read on every call, since scrolling moves it. The animation view is also resized to one
        // cell here.
        if (mItemWidth <= 0) {
            this.mItemWidth = mQsShow.getMeasuredWidth() / SPAN_COL_COUNT;
            // The height is halved for the grid's two rows.
            this.mItemHeight = mQsShow.getMeasuredHeight() / 2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAnimationView.getLayoutParams();
            params.width = mItemWidth;
            params.height = mItemHeight;
            mAnimationView.setLayoutParams(params);
        }
        // A point at (0, 0) counts as no position.
        if (left == 0 && top == 0) {
            return INVALID_POS;
        }

        if (mShowRecyclerPos == null) {
            mShowRecyclerPos = new int[2];
        }
        mQsShow.getLocationInWindow(mShowRecyclerPos);

        int column = (left - mShowRecyclerPos[0]) / mItemWidth;
        int row = (top - mShowRecyclerPos[1]) / mItemHeight;
        int pos = row * SPAN_COL_COUNT + column;
        return pos >= mShowQsList.size() ? mShowQsList.size() - 1 : pos;
    }

    /**
     * The show list holds at most 10 items, 2 rows of 5. Returns false and shows a toast when
     * full. The new item gets one above the highest shown order before it is stored on the disk
     * IO thread.
     */
    public boolean updateShowQsDatas(QuickStart quickStart) {
        int size = mShowQsList.size();
        if (size >= 10) {
            showNoPositionToast();
            return false;
        }
        quickStart.order = QuickStart.nextOrder(mShowQsList);
        quickStart.show = 1;
        mShowQsList.add(quickStart);
        // Only the first item switches the tip away from the empty-list text; later adds keep it.
        if (mShowQsList.size() == 1) {
            mQuickStartTipsView.setText(R.string.quick_start_drag_add_summary);
        }
        mShowAdapter.notifyDataSetChanged();
        // Only the new item is written; the others keep their stored orders.
        TaskManager.getDefault().diskIO().execute(new QuickStartRunnable(quickStart, mHandler));
        return true;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private void showNoPositionToast() {
        // The previous toast is cancelled, so repeated taps show one toast instead of queueing
        // several.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getContext(), R.string.quick_start_no_position, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Runs on the disk IO executor; each constructor sets only one of the two data fields, and
     * that choice decides which branch runs.
     */
    public static class QuickStartRunnable implements Runnable {
        private QuickStart quickStart;
        private Handler handler;
        private List<QuickStart> showQuickStart;

        public QuickStartRunnable(QuickStart quickStart, Handler handler) {
            this.quickStart = quickStart;
            this.handler = handler;
        }

        public QuickStartRunnable(List<QuickStart> showQuickStart, Handler handler) {
            this.showQuickStart = showQuickStart;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (quickStart != null) {
                insertOrUpdate(quickStart);
                handler.sendEmptyMessage(WHAT_UPDATE_SHORTCUT);
            }
            if (showQuickStart != null) {
                //列表更新时调整更改排序位置
                int l = 1;
                for (QuickStart quickStart : this.showQuickStart) {
                    quickStart.order = l;
                    l++;
                    insertOrUpdate(quickStart);
                }
                // One message per run, sent after all the writes.
                handler.sendEmptyMessage(WHAT_UPDATE_SHORTCUT);
            }
        }
    }

    /**
     * Adds the item, then re-sorts the whole hidden list with OrderDefaultDesc before redrawing;
     * no size cap applies here.
     */
    public void updateHideQsDatas(QuickStart hideQs) {
        mHideQsList.add(hideQs);
        Collections.sort(mHideQsList, new OrderDefaultDesc());
        mHideAdapter.notifyDataSetChanged();
    }

    /**
     * Same as the hidden list, applied to the tools grid.
     */
    public void updateToolQsDatas(QuickStart toolsQs) {
        mToolsQsList.add(toolsQs);
        Collections.sort(mToolsQsList, new OrderDefaultDesc());
        mToolsAdapter.notifyDataSetChanged();
    }

    public void updateQuickStartTips() {
        // Only sets the empty-list text; updateShowQsDatas and refreshQuickStartDatas set the
        // non-empty text.
        if (mShowQsList == null || mShowQsList.isEmpty()) {
            mQuickStartTipsView.setText(R.string.add_shortcut);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contacts:
                // The add button only reports a full grid; with room left, the tap does nothing
                // here.
                if (mShowQsList.size() >= 10) {
                    showNoPositionToast();
                }
                break;
            default:
                break;
        }
    }

    private void sendBroadcastToAssistView() {
        // A broadcast with no extras, so receivers learn only that the shortcuts changed.
        Intent intent = new Intent("jui.intent.action.SHORTCUT_UPDATE");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onUpdate(List<QuickStart> list) {
        //此处暂无需进行其他操作
    }

    /**
     * The request is sent on every intercept pass, so an enclosing scrolling parent can't take the
     * gesture away from this view or its grids.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 请求父控件不拦截事件
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Wraps one item in a Bundle under key_quick_start and passes it to the provider call; it runs
     * on the disk IO thread and uses the static context.
     */
    private static void insertOrUpdate(QuickStart quickStart) {
        Bundle params = new Bundle();
        params.putParcelable("key_quick_start", quickStart);
        PreScreenProviderUtils.call(mContext, "insert_or_update_quick_start", null, params);
    }
}
