/*
 * Edits which quick-start shortcuts of one type are shown and in what order. Two DynamicListViews
 * show the shown and the hidden entries, each through a FrequentlyShortcutEditAdapter that wraps
 * the same list objects this activity changes. updateShowDatas and updateHideDatas move an entry
 * between the lists, refresh both adapters and the divider, and changes are written to the
 * database on the disk-IO executor through QuickStartRunnable. initDatas uses the views, so
 * initFindViewById must have run before initViews calls it.
 */
package com.mivarex.prescreen.quickstart;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.FrequentlyShortcutEditAdapter;
import com.mivarex.prescreen.base.BaseActivity;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.view.DynamicListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrequentlyShortcutEditActivity extends BaseActivity implements QuickStartManager.UpdateListener {
    /**
     * Intent extra keys: the shortcut type passed to QuickStartManager, and the position that
     * picks the title.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_POSITION = "position";

    private DynamicListView mShowListView;
    private DynamicListView mHideListView;
    private View mDividerView;

    private List<QuickStart> mShowQuickStartList;
    private List<QuickStart> mHideQuickStartList;

    private FrequentlyShortcutEditAdapter mShowAdapter;
    private FrequentlyShortcutEditAdapter mHideAdapter;

    private String mType;
    private int mPosition;

    private ActionBar mActionBar;
    private Toast mToast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.activity_frequently_shortcut_edit;
    }

    @Override
    protected void initViews() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            // With no position extra this is -1, which gives a null title.
            mPosition = intent.getIntExtra(KEY_POSITION, -1);
            mType = intent.getStringExtra(KEY_TYPE);
        }
        mActionBar.setTitle(getTitleByPosition(mPosition));

        initDatas();
    }

    @Override
    protected void initFindViewById() {
        mShowListView = findViewById(R.id.frequently_show_rv);
        mHideListView = findViewById(R.id.frequently_hide_rv);
        mDividerView = findViewById(R.id.divider_view);
    }

    private void initDatas() {
        // Registered here and removed in onDestroy; onUpdate does nothing, so lists are not
        // reloaded while the screen is open.
        QuickStartManager.getDefault().addListener(this);
        mShowQuickStartList = QuickStartManager.getDefault().getFrequentlyShowQsList(mType);
        mHideQuickStartList = QuickStartManager.getDefault().getFrequentlyHideQsList(mType);

        // Null lists are replaced with empty ones because entries are later added to and removed
        // from them.
        if (mShowQuickStartList == null) {
            mShowQuickStartList = new ArrayList<>();
        }

        if (mHideQuickStartList == null) {
            mHideQuickStartList = new ArrayList<>();
        }
        // The divider shows only when there is at least one hidden entry.
        mDividerView.setVisibility(mHideQuickStartList.isEmpty() ? View.GONE : View.VISIBLE);

        mShowAdapter = new FrequentlyShortcutEditAdapter(mShowQuickStartList, mShowListView, this);
        mHideAdapter = new FrequentlyShortcutEditAdapter(mHideQuickStartList, mHideListView, this);
        mShowListView.setAdapter(mShowAdapter);
        mHideListView.setAdapter(mHideAdapter);

        mShowListView.setRearrangeListener(new DynamicListView.RearrangeListener() {
            @Override
            public void onOrderChanged(int first, int second) {
                // Applied at each step of a drag, so the list follows the on-screen order before
                // it is saved.
                swapElements(mShowQuickStartList, first, second);
            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragEnd() {
                // A copy of the list is saved, so later edits to mShowQuickStartList don't change
                // what the background loop walks. The QuickStart objects are shared, though, and
                // get renumbered 1, 2, 3 and so on.
                TaskManager.getDefault().diskIO().execute(new QuickStartRunnable(new ArrayList<>(mShowQuickStartList)));
            }
        });

        mShowListView.setOnItemRemoveListener(new DynamicListView.OnItemRemoveListener() {
            @Override
            public void onItemRemove(List<Long> removeList) {
                List<QuickStart> list = new ArrayList<>(removeList.size());
                // removeList holds adapter item ids, so each is turned back into its QuickStart
                // before the lists change.
                for (Long pos : removeList) {
                    // removeList holds adapter item ids, mapped back to items before removal.
                    list.add(mShowAdapter.getItemForId(pos));
                }
                // A removed item is hidden and stored as the hide button does it.
                for (QuickStart quickStart : list) {
                    // Only entries that updateHideDatas accepted are marked hidden and saved; a
                    // refused entry stays in the shown list unchanged.
                    if (updateHideDatas(quickStart)) {
                        quickStart.order = -1;
                        quickStart.show = 0;
                        TaskManager.getDefault().diskIO().execute(new QuickStartRunnable(quickStart));
                    }
                }
            }
        });
    }

    /**
     * Swaps two positions in place; both indexes must lie inside the list.
     */
    private void swapElements(List<QuickStart> arrayList, int indexOne, int indexTwo) {
        QuickStart temp = arrayList.get(indexOne);
        arrayList.set(indexOne, arrayList.get(indexTwo));
        arrayList.set(indexTwo, temp);
    }

    /**
     * Has no lower or upper limit and saves the entry at once. The order value is computed before
     * the entry is added, so it lands after the current entries.
     */
    public void updateShowDatas(QuickStart quickStart) {
        // Appends at the end with order one above the highest shown order.
        quickStart.order = QuickStart.nextOrder(mShowQuickStartList);
        quickStart.show = 1;
        mShowQuickStartList.add(quickStart);
        // Removal uses equals, so the passed entry must match one in the hidden list.
        mHideQuickStartList.remove(quickStart);
        mShowAdapter.notifyData(mShowQuickStartList);
        mHideAdapter.notifyData(mHideQuickStartList);
        mDividerView.setVisibility(mHideQuickStartList.isEmpty() ? View.GONE : View.VISIBLE);

        TaskManager.getDefault().diskIO().execute(new QuickStartRunnable(quickStart));
    }

    /**
     * Refuses to hide the last shown entry: with two shown, one can be hidden; with one left, the
     * call shows a toast and returns false. Nothing is saved here; the caller saves the order and
     * show changes.
     */
    public boolean updateHideDatas(QuickStart quickStart) {
        if (mShowQuickStartList.size() <= 1) {
            showNoPositionToast();
            return false;
        }
        mHideQuickStartList.add(quickStart);
        mShowQuickStartList.remove(quickStart);
        // Hidden entries are kept in their default order, whatever order they were hidden in.
        Collections.sort(mHideQuickStartList, new OrderDefaultDesc());
        mShowAdapter.notifyData(mShowQuickStartList);
        mHideAdapter.notifyData(mHideQuickStartList);
        mDividerView.setVisibility(mHideQuickStartList.isEmpty() ? View.GONE : View.VISIBLE);

        return true;
    }

    private void showNoPositionToast() {
        // The previous toast is cancelled so repeated refusals don't queue up messages.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(this, R.string.quick_start_cannot_reduced, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    public void onUpdate(List<QuickStart> quickStarts) {
    }

    /**
     * Built with either one entry to save as it stands, or a list of shown entries to renumber and
     * save; run does whichever field was set.
     */
    public static class QuickStartRunnable implements Runnable {
        private QuickStart quickStart;
        private List<QuickStart> showQuickStart;

        public QuickStartRunnable(QuickStart quickStart) {
            this.quickStart = quickStart;
        }

        public QuickStartRunnable(List<QuickStart> showQuickStart) {
            this.showQuickStart = showQuickStart;
        }

        @Override
        public void run() {
            if (quickStart != null) {
                QuickStartRepository.getDefault().insertOrUpdate(quickStart);
            }
            if (showQuickStart != null) {
                // Orders start at 1 and follow list position, so a list of A, B, C is saved with
                // orders 1, 2 and 3.
                int order = 1;
                for (QuickStart qs : showQuickStart) {
                    qs.order = order++;
                    QuickStartRepository.getDefault().insertOrUpdate(qs);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuickStartManager.getDefault().removeListener(this);
    }

    /**
     * Positions 0, 1 and 2 map to fixed title strings; any other value, including the -1 default,
     * gives null.
     */
    private String getTitleByPosition(int position) {
        switch (position) {
            case 0:
                return getResources().getString(R.string.shortcut_scan);
            case 1:
                return getResources().getString(R.string.shortcut_pay);
            case 2:
                return getResources().getString(R.string.shortcut_car);
            default:
                return null;
        }
    }
}
