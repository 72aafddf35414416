/*
 * Lets the user arrange quick-start entries across three grids: a show grid capped at ten slots,
 * and hide and tools grids that feed it. Taps in an adapter move an item between lists through the
 * update* methods. A long-press in the show grid starts a drag, and the window-level drag listener
 * reorders mShowQsList live. When the drag ends, the new order is written on the disk-IO thread.
 * Each write posts WHAT_UPDATE_SHORTCUT to mHandler, which sends a shortcut-update broadcast from
 * the main thread. Contacts chosen in the system picker become extra show entries.
 */
package com.mivarex.prescreen.quickstart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.ShortCutListAdapter;
import com.mivarex.prescreen.base.BaseActivity;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.view.DragRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickStartActivity extends BaseActivity implements View.OnClickListener, QuickStartManager.UpdateListener {
    private static final String TAG = QuickStartActivity.class.getSimpleName();

    /**
     * Message code that QuickStartRunnable sends after each repository write; mHandler turns it
     * into the shortcut-update broadcast.
     */
    public static final int WHAT_UPDATE_SHORTCUT = 1;

    /**
     * Marks that no drag is in progress; getDragPosition returns it between drags, so the adapter
     * hides no cell.
     */
    private static final int INVALID_POS = -1;
    /**
     * Column count shared by all three grids, by the slot arithmetic in findNearestPosition and by
     * the drop animation target.
     */
    private static final int SPAN_COL_COUNT = 5;
    private TextView mQuickStartTipsView;

    QuickStartActivity mActivity;
    RecyclerView mShortCutRecyclerView;
    RecyclerView mQsQs;
    RecyclerView mQsTools;
    DragRecyclerView mQsShow;
    ImageView addContacts;

    QuickStartAdapter mShowAdapter;
    QuickStartAdapter mHideAdapter;
    QuickStartAdapter mToolsAdapter;

    private List<QuickStart> mShowQsList;
    private List<QuickStart> mHideQsList;
    private List<QuickStart> mToolsQsList;

    /**
     * Slot where the current drag began, kept so ACTION_DRAG_EXITED can put the item back there.
     */
    private int mOrdinaryPos;
    /**
     * Slot that the dragged item occupies in mShowQsList right now; it is updated on every live
     * move.
     */
    private int mLastPosition = INVALID_POS;

    private ShortCutListAdapter mShortCutListAdapter;
    private ImageView mAnimationView;
    private Handler mHandler;

    /**
     * Show-grid cell size, measured lazily on the first drag location event and zero until then.
     */
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Window coordinates of the show grid's top-left corner, captured once and reused by later
     * drags.
     */
    private int[] mShowRecyclerPos;

    /**
     * Last toast shown, kept so that a new one cancels it instead of queueing behind it.
     */
    private Toast mToast;

    private int[] mShortcuts = new int[]{
            R.drawable.quick_start_detail_scan,
            R.drawable.quick_start_detail_pay,
            R.drawable.quick_start_detail_car};
    @Override
    protected int attachLayoutRes() {
        return R.layout.activity_quick_start;
    }

    @Override
    protected void initFindViewById() {
        mShortCutRecyclerView = findViewById(R.id.frequently_list_rv);
        mQsShow = findViewById(R.id.quick_start_show_rv);
        mQsQs = findViewById(R.id.quick_start_rv);
        mQsTools = findViewById(R.id.quick_tool_rv);
        addContacts = findViewById(R.id.add_contacts);
        addContacts.setOnClickListener(this);
        mAnimationView = findViewById(R.id.drag_animation_view);

        mQuickStartTipsView = findViewById(R.id.quick_start_tips);
    }

    @Override
    protected void initViews() {
        mActivity = this;
        initDatas();
        // Bound to the main looper, so the broadcast goes out on the main thread whichever thread
        // sent the message.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT_UPDATE_SHORTCUT){
                    sendBroadcastToAssistView();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null){
            // The contact query runs on the disk-IO thread; its result goes back to the main
            // thread because dealContact touches adapters and views.
            TaskManager.getDefault().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    final Uri uri = data.getData();
                    if (uri != null){
                        // Stays -1 when the cursor is null or empty, and then nothing is added.
                        int contactId = -1;
                        Cursor cursor = null;
                        try {
                            cursor = getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI}, null, null, null);
                            if(cursor != null && cursor.moveToFirst()) {
                                contactId = cursor.getInt(0);
                            }
                        }finally {
                            if (cursor != null){
                                cursor.close();
                            }
                        }
                        if (contactId != -1){
                            final int finalId = contactId;
                            TaskManager.getDefault().mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    dealContact(finalId);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuickStartManager.getDefault().removeListener(this);
    }

    void initDatas(){
        QuickStartManager.getDefault().addListener(this);
        mShortCutRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mQsShow.setLayoutManager(new GridLayoutManager(this, SPAN_COL_COUNT));
        mQsQs.setLayoutManager(new GridLayoutManager(this, SPAN_COL_COUNT));
        mQsTools.setLayoutManager(new GridLayoutManager(this, SPAN_COL_COUNT));

        mShortCutListAdapter = new ShortCutListAdapter(mShortcuts, getApplicationContext(), 1);
        mShortCutRecyclerView.setAdapter(mShortCutListAdapter);

        mShowQsList = QuickStartManager.getDefault().getShowList();
        mShowAdapter = new QuickStartAdapter(mActivity, mShowQsList, true);
        // The adapter keeps this array and reads it as the grab point when it builds a drag
        // shadow.
        mShowAdapter.setRecyclerViewTouchPosition(mQsShow.getLastTouchPosition());
        // onChanged fires for notifyDataSetChanged but not for notifyItemMoved, so
        // QuickStartManager listeners are told after taps and after a drag ends, not on each live
        // move.
        mShowAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                QuickStartManager.getDefault().notifyListener();
            }
        });
        mQsShow.setAdapter(mShowAdapter);

        // An empty show list gets the "add shortcut" hint; otherwise it gets the drag hint.
        mQuickStartTipsView.setText(mShowQsList == null || mShowQsList.isEmpty() ? R.string.add_shortcut : R.string.quick_start_drag_add_summary);

        mHideQsList = QuickStartManager.getDefault().getHideList();
        mHideAdapter = new QuickStartAdapter(mActivity, mHideQsList, false);
        mQsQs.setAdapter(mHideAdapter);

        mToolsQsList = QuickStartManager.getDefault().getToolsList();
        mToolsAdapter = new QuickStartAdapter(mActivity, mToolsQsList, false);
        mQsTools.setAdapter(mToolsAdapter);

        // Set on the decor view so drag events arrive from anywhere in the window, with x and y
        // relative to the window.
        getWindow().getDecorView().setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action){
                    case DragEvent.ACTION_DRAG_STARTED:
                        // The local state is the long-pressed cell passed by
                        // QuickStartAdapter.onLongClick; its tag is its adapter position.
                        View dragView = (View) event.getLocalState();
                        mLastPosition = (int)dragView.getTag();
                        mOrdinaryPos = mLastPosition;
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        int position = findNearestPosition(x, y);
                        // findNearestPosition gives INVALID_POS at (0,0) and for an empty list.
                        if (position >= 0 && position != mLastPosition){
                            // Example: a drag from slot 2 to slot 6 removes the item at 2 and
                            // inserts it at 6, so the old items 3 to 6 shift to 2 to 5, and
                            // notifyItemMoved animates the same move.
                            arrayMoveTo(mShowQsList, mLastPosition, position);
                            mShowAdapter.notifyItemMoved(mLastPosition, position);
                            mLastPosition = position;
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // A copy of the list is handed over, so main-thread edits made afterwards
                        // do not change the list while the runnable renumbers and writes it.
                        TaskManager.getDefault().diskIO().execute(new QuickStartRunnable(new ArrayList<>(mShowQsList), mHandler));
                        mOrdinaryPos = INVALID_POS;
                        mLastPosition = mOrdinaryPos;
                        // While the drop animation runs, the full refresh is left to its end
                        // listener, so the cell does not reappear before the animated image lands.
                        if (mAnimationView.getVisibility() != View.VISIBLE){
                            mShowAdapter.notifyDataSetChanged();
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        int[] location = new int[2];
                        mQsShow.getLocationInWindow(location);
                        Log.d(TAG, "QuickStartActivity -> onDrag: location[1]= " + location[1]);
                        // The shadow's grab point inside the cell; subtracting it puts the
                        // animation image where the shadow was drawn under the finger.
                        Point offset = mShowAdapter.getOffsetPoint();
                        mAnimationView.setTranslationX(x - offset.x);
                        mAnimationView.setTranslationY(y - offset.y);
                        // Target is the cell now holding the item, starting from the grid origin.
                        // Example: mLastPosition 7 gives row 1, col 2, so x adds the widths of
                        // children 0 and 1, and y adds one cell height.
                        int[] des = new int[]{mShowRecyclerPos[0], mShowRecyclerPos[1]};
                        int row = mLastPosition / SPAN_COL_COUNT;
                        int col = mLastPosition % SPAN_COL_COUNT;
                        for (int i = 0; i < col; i++) {
                            des[0] += mQsShow.getChildAt(i).getWidth();
                        }
                        if (row == 1){
                            des[1] += mQsShow.getChildAt(0).getHeight();
                        }
                        // Bitmap into which the shadow builder copied the dragged cell.
                        mAnimationView.setImageBitmap(mShowAdapter.getTmpBitmap());
                        mAnimationView.setVisibility(View.VISIBLE);
                        mAnimationView.setAlpha(0.7f);
                        mAnimationView.animate().translationX(des[0]).translationY(des[1]).alpha(1f)
                                .setDuration(250).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mShowAdapter.notifyDataSetChanged();
                                mAnimationView.setVisibility(View.GONE);
                            }
                        }).start();
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        // dragged out of the window: put the item back to where it started
                        if (mOrdinaryPos != mLastPosition){
                            arrayMoveTo(mShowQsList, mLastPosition, mOrdinaryPos);
                            mShowAdapter.notifyItemMoved(mLastPosition, mOrdinaryPos);
                            mLastPosition = mOrdinaryPos;
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Moves one element by removing it and reinserting it, keeping the others in order; equal
     * indices leave the list untouched.
     */
    private void arrayMoveTo(List<QuickStart> list, int currentPosition, int targetPosition){
        if (currentPosition != targetPosition){
            QuickStart tmp = list.get(currentPosition);
            list.remove(currentPosition);
            list.add(targetPosition, tmp);
        }
    }

    /**
     * Read by the adapter while binding to hide the show-grid cell of the dragged item; it is
     * INVALID_POS when no drag is running.
     */
    public int getDragPosition(){
        return mLastPosition;
    }

    /**
     * Maps a window point to a slot index. Example: a 500x200 grid at window (0,300) has 100x100
     * cells, so point (250,420) gives row 1, col 2, slot 7. With only four items this is clamped
     * to 3, and an empty list gives -1.
     */
    private int findNearestPosition(int x, int y){
        if (mItemWidth <= 0){
            // Height is split in two because the ten show slots form two rows of five.
            mItemWidth = mQsShow.getMeasuredWidth() / SPAN_COL_COUNT;
            mItemHeight = mQsShow.getMeasuredHeight() / 2;
            //set animation size accord to toucher child view size
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAnimationView.getLayoutParams();
            params.width = mItemWidth;
            params.height = mItemHeight;
            mAnimationView.setLayoutParams(params);
        }
        // A location of exactly (0,0) is treated as carrying no position.
        if (x == 0 && y == 0) return INVALID_POS;
        if (mShowRecyclerPos == null){
            mShowRecyclerPos = new int[2];
            mQsShow.getLocationInWindow(mShowRecyclerPos);
        }
        int nearest = 0;
        int row = (y - mShowRecyclerPos[1]) / mItemHeight;
        int col = (x - mShowRecyclerPos[0]) / mItemWidth;
        nearest = col + row * SPAN_COL_COUNT;
        return nearest >= mShowQsList.size() ? mShowQsList.size() - 1 : nearest;
    }

    /**
     * Returns false without changing anything when the show list already has ten items, so the
     * caller keeps the item in its source list. On success the item gets the next order and
     * show=1, then it is persisted and broadcast.
     */
    boolean updateShowQsDatas(QuickStart quickStart){
        int size = mShowQsList.size();
        if (size >= 10){
            showNoPositionToast();
            return false;
        }
        quickStart.order = QuickStart.nextOrder(mShowQsList);
        quickStart.show = 1;
        mShowQsList.add(quickStart);
        // The first item turns the empty-list hint into the drag hint.
        if (mShowQsList.size() == 1){
            mQuickStartTipsView.setText(R.string.quick_start_drag_add_summary);
        }
        mShowAdapter.notifyDataSetChanged();
        TaskManager.getDefault().diskIO().execute(new QuickStartRunnable(quickStart, mHandler));
        return true;
    }

    public Handler getHandler(){
        return mHandler;
    }

    private void showNoPositionToast(){
        if (mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(mActivity, R.string.quick_start_no_position, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Returns a removed show item to the hidden grid, re-sorted with OrderDefaultDesc before the
     * refresh.
     */
    void updateHideQsDatas(QuickStart quickStart){
        mHideQsList.add(quickStart);
        Collections.sort(mHideQsList, new OrderDefaultDesc());
        mHideAdapter.notifyDataSetChanged();
    }

    /**
     * Same as updateHideQsDatas, but for the tools grid.
     */
    void updateToolQsDatas(QuickStart quickStart){
        mToolsQsList.add(quickStart);
        Collections.sort(mToolsQsList, new OrderDefaultDesc());
        mToolsAdapter.notifyDataSetChanged();

    }

    /**
     * Only switches to the empty hint; updateShowQsDatas restores the drag hint when an item is
     * added.
     */
    void updateQuickStartTips(){
        if (mShowQsList == null || mShowQsList.isEmpty()){
            mQuickStartTipsView.setText(R.string.add_shortcut);
        }
    }

    @Override
    public void onUpdate(List<QuickStart> quickStarts) {
    }

    /**
     * onActivityResult does not check request code 1, so any result that carries data is treated
     * as a contact pick.
     */
    void pickContact(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setPackage("com.android.contacts");
        intent.setType("vnd.android.cursor.item/contact");
        startActivityForResult(intent, 1);
    }

    /**
     * Skips contacts with no phone number. Example: id 42 gives packageName "contacts42", and the
     * intent field holds "42" as text.
     */
    void dealContact(int contactId){
        ContactManager contactManager = ContactManager.getDefault(this);
        List<String> phones = contactManager.getContactNumber(contactId);
        if (phones == null || phones.size() == 0) return;
        QuickStart quickStart = new QuickStart();
        quickStart.packageName = "contacts" + contactId;
        quickStart.realPackageName = "com.android.dialer";
        quickStart.type = "contacts";
        quickStart.intent = String.valueOf(contactId);
        quickStart.subTitle = "contacts";
        updateShowQsDatas(quickStart);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_contacts){
            // Checks the ten-item limit before opening the picker; updateShowQsDatas checks it
            // again when the contact arrives.
            if (mShowQsList.size() >= 10){
                showNoPositionToast();
                return;
            }
            pickContact();
        }
    }

    /**
     * Repository write run on the disk-IO thread. The single-item constructor saves that item as
     * it stands. The list constructor renumbers orders 1..n in list order first, so three items
     * get 1, 2 and 3. Both modes then send WHAT_UPDATE_SHORTCUT.
     */
    public static class QuickStartRunnable implements Runnable{
        private Handler handler;
        private QuickStart quickStart;
        private List<QuickStart> showQuickStart;
        public QuickStartRunnable(QuickStart quickStart, Handler handler){
            this.quickStart = quickStart;
            this.handler = handler;
        }

        public QuickStartRunnable(List<QuickStart> showQuickStart, Handler handler){
            this.showQuickStart = showQuickStart;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (quickStart != null){
                QuickStartRepository.getDefault().insertOrUpdate(quickStart);
                handler.sendEmptyMessage(WHAT_UPDATE_SHORTCUT);
            }
            if (showQuickStart != null){
                int i = 1;
                for (QuickStart quickStart : showQuickStart) {
                    quickStart.order = i++;
                    QuickStartRepository.getDefault().insertOrUpdate(quickStart);
                }
                handler.sendEmptyMessage(WHAT_UPDATE_SHORTCUT);
            }
        }
    }

    private void sendBroadcastToAssistView() {
        sendBroadcast(new Intent("jui.intent.action.SHORTCUT_UPDATE"));
    }
}
