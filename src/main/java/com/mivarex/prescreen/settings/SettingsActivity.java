/*
 * Builds a settings screen with two lists: a reorderable list of cards with switches, and a short
 * list of other entries for the update check and feedback. The card order is stored in preferences
 * as a JSON array. It is applied to the built-in card list by a comparator, and it is saved back
 * as JSON on a pool thread when the user leaves sort mode, after which a broadcast asks the screen
 * to refresh. Drag callbacks reach onMove, which swaps entries in the list shared with the sort
 * adapter. Each finished version check rewrites the update entry's text through
 * updateVersionString.
 */
package com.mivarex.prescreen.settings;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.appupdate.feature.upgrade.VersionCheckListener;
import com.mivarex.appupdate.main.BsuSpace;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BsSettingsSortAdapter;
import com.mivarex.prescreen.adapter.drag.IDragListener;
import com.mivarex.prescreen.adapter.drag.OnItemTouchCallbackListener;
import com.mivarex.prescreen.adapter.drag.SettingsSortTouchHelper;
import com.mivarex.prescreen.adapter.drag.TouchCallback;
import com.mivarex.prescreen.formiuihome.PALog;
import com.mivarex.prescreen.formiuihome.module.BsSettingItem;
import com.mivarex.prescreen.formiuihome.util.BsSettingCardManager;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.SpannStringUtils;
import com.mivarex.prescreen.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import miui.app.Activity;
import miui.yellowpage.ThreadPool;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the drag, drag-start and switch-change listener for the sort adapter; mBsSettingItems
 * is passed to that adapter by reference, so changing it here changes what the sort list shows.
 */
public class SettingsActivity extends Activity
        implements OnItemTouchCallbackListener, IDragListener,
        BsSettingsSortAdapter.ISwitchCheckedChangedListner {

    private static final String TAG = "SettingsActivity";
    private static final int TYPE_OTHER_TITLE = 1;
    private static final int TYPE_OTHER_ITEM = 2;
    private static final String DOWNLOAD_PAGE = "http://romapp.vendor.example/download/index.html?app=aftersaleservice";
    /**
     * When this package is installed, the feedback entry opens FEEDBACK_PACKAGE_CALSS_NAME inside
     * it by explicit component; otherwise it opens DOWNLOAD_PAGE with ACTION_VIEW.
     */
    private static final String FEEDBACK_PACKAGE_NAME = "com.mivarex.aftersaleservice";
    private static final String FEEDBACK_PACKAGE_CALSS_NAME =
            "com.mivarex.aftersaleservice.ui.feedback.FeedBackActivity";

    private RecyclerView mSettingRecyclerView;
    private SettingAdapter mSettingAdapter;
    private RecyclerView mSortRecyclerView;
    private SettingsSortTouchHelper touchHelper;
    private TextView mTvSortDesc;
    /**
     * Filled by initData, shown by the sort adapter, swapped in place by onExChangeData and
     * serialized by saveDB; the same instance must be kept, because the adapter holds this
     * reference.
     */
    private ArrayList<BsSettingItem> mBsSettingItems = new ArrayList<BsSettingItem>();
    private BsSettingsSortAdapter mBsSettingsSortAdapter;
    private Context mContext;
    /**
     * Index 0 must stay the update entry, because updateVersionString always writes
     * mOtherDataItems[0]; the array is shown at adapter positions 1 and up, behind a header row.
     */
    private OtherDataItem[] mOtherDataItems;

    private TextView mProtoPolicyTV;
    private TextView mTvSort;
    private updateSingleItemReceiver mUpdateSingleItemReceiver;


    private static final int CHECK_UPGRADE_ID = 1;
    private static final int CHECK_FEEDBACK_ID = 2;
    private static final int SEARCH_ENGINE_ID = 0;

    /**
     * Set by updateVersionString; decides whether tapping the update entry starts the upgrade flow
     * or runs another check.
     */
    private boolean mFoundNewVersion;
    private  String mSecondary = null;
    private int mTextColor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mContext = this;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.bs_settings_title));
        }
        // initData must run before initViews: the sort adapter wraps mBsSettingItems, and
        // initViews calls updateVersionString, which would hit a null mOtherDataItems if the order
        // were reversed.
        initData();
        initViews();
        mUpdateSingleItemReceiver = new updateSingleItemReceiver();
        // Registered here and unregistered in onDestroy, so each activity instance holds exactly
        // one registration; the action matches the one sent by sendChangedNotifacation.
        registerReceiver(mUpdateSingleItemReceiver, new IntentFilter("com.settings.updateSingleReceiver"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        mSettingRecyclerView = findViewById(R.id.bs_prescreen_settings_recycler_view);
        mSettingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSortRecyclerView = findViewById(R.id.bs_prescreen_settings_sort_view);
        mSortRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mProtoPolicyTV = findViewById(R.id.bs_settings_protocol_policy);
        mBsSettingsSortAdapter = new BsSettingsSortAdapter(mContext, mBsSettingItems, this);
        mBsSettingsSortAdapter.setISwitchCheckedChangedListner(this);
        mSortRecyclerView.setAdapter(mBsSettingsSortAdapter);
        touchHelper = new SettingsSortTouchHelper(new TouchCallback(this));
        // Both gestures start disabled on the helper; startDrag below is the path by which the
        // sort adapter asks the helper to begin a drag.
        touchHelper.setEnableDrag(false);
        touchHelper.setEnableSwipe(false);

        touchHelper.attachToRecyclerView(mSortRecyclerView);
        mSettingAdapter = new SettingAdapter(mContext);
        mSettingRecyclerView.setAdapter(mSettingAdapter);
        mTvSort = findViewById(R.id.tv_sort);
        mTvSortDesc = findViewById(R.id.tv_sort_manager);
        mTvSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles sort mode. Pressing the button while dragging is enabled turns dragging
                // off and persists the current order, so a new order is saved only when the user
                // leaves sort mode this way.
                if (mBsSettingsSortAdapter.isDragable()) {
                    mBsSettingsSortAdapter.setDragable(false);
                    mTvSort.setText(R.string.sort);
                    mTvSortDesc.setText(R.string.card_manager);

                    saveDB();
                } else {
                    mBsSettingsSortAdapter.setDragable(true);
                    mTvSort.setText(R.string.save);
                    mTvSortDesc.setText(R.string.card_sort);
                }
            }
        });
        // LinkMovementMethod is what lets the clickable spans in this text respond to taps; the
        // transparent highlight colour hides the tint a tapped link would otherwise get.
        mProtoPolicyTV.setText(SpannStringUtils.clickProtoPolicySpan(mContext,0));
        mProtoPolicyTV.setHighlightColor(mContext.getResources().getColor
                (android.R.color.transparent, mContext.getTheme()));
        mProtoPolicyTV.setMovementMethod(LinkMovementMethod.getInstance());

        // Fills the update entry with the default text synchronously, so the row has content
        // before the check on the next line finishes; that check passes false, so it shows no
        // toast.
        updateVersionString(false,"");
        checkAndUpdateVersionString(mContext,false);


    }


    private void initData() {
        // Keep the update entry first; updateVersionString addresses it by index 0.
        mOtherDataItems = new OtherDataItem[]{
                new OtherDataItem(CHECK_UPGRADE_ID, getResources().getString(R.string.bs_settings_sub_check_update),
                        ""),
                new OtherDataItem(CHECK_FEEDBACK_ID,getResources().getString(R.string.bs_settings_sub_feedback),
                        ""),


        };
        String sortList = PreferenceUtils.getSortList(mContext);
        mBsSettingItems.clear();
        try {
            // The built-in cards are copied before parsing starts, so if the stored JSON fails to
            // parse, the catch leaves the list in CARD_LIST order.
            for (BsSettingItem item : BsSettingCardManager.CARD_LIST) {
                mBsSettingItems.add(item);
            }
            JSONArray jSONArray = new JSONArray(sortList);
            PALog.i(TAG, "getSettingOrderFromDb ->" + jSONArray.toString());
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < jSONArray.length(); i++) {
                String key = jSONArray.getJSONObject(i).optString("prefKey");
                // optString returns an empty string when prefKey is missing, so such objects add
                // no key and do not take part in the ordering.
                if (!TextUtils.isEmpty(key)) {
                    strings.add(key);
                }
            }
            sortListData(mBsSettingItems, strings);
        } catch (JSONException e) {
            PALog.e(TAG, "JSONException ", e);
        }

    }

    /**
     * Orders cards by their position in strings. Two saved cards keep their saved order, two
     * unsaved cards go by ascending id, and a saved card comes before an unsaved one. Example:
     * strings ["b","a"] with cards a (id 1), b (id 2) and c (id 0) gives b, a, c. indexOf uses the
     * first match, so a duplicated key counts at its first position.
     */
    private void sortListData(ArrayList<BsSettingItem> data, final ArrayList<String> strings) {
        Collections.sort(data, new Comparator<BsSettingItem>() {


            @Override
            public int compare(BsSettingItem a, BsSettingItem b) {
                int i0 = strings.indexOf(a.getPrefKey());
                int i1 = strings.indexOf(b.getPrefKey());
                if (i0 >= 0 && i1 >= 0) {
                    return i0 - i1;
                } else if (i0 == -1 && i1 == -1) {
                    return a.getId() - b.getId();
                } else {
                    // items with a saved position come before unsaved ones
                    return i0 == -1 ? 1 : -1;
                }
            }
        });
    }

    private void saveDB() {
        // Serialization, the preference write and the broadcast run on a pool thread, off the UI
        // thread; the broadcast follows the save, so whoever receives it can read the new order.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mBsSettingItems != null) {
                    String json = new Gson().toJson(mBsSettingItems);
                    PreferenceUtils.saveSortList(mContext, json);
                    sendUpdateScreenBroadcast(getApplicationContext());
                }
            }
        });
    }

    /**
     * The isFromSetting extra marks the refresh request as coming from this screen.
     */
    public static void sendUpdateScreenBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.MINUS_SCREEN_UPDATE");
        intent.putExtra("isFromSetting", true);
        context.sendBroadcast(intent);
    }



    /**
     * Without a network connection, no check is made and the entry is reset to the default text.
     * In the callback, b means a newer version was found and s is passed on as its version text;
     * the "already latest" toast appears only when isShowToast is true, as for a check the user
     * starts.
     */
    public void checkAndUpdateVersionString(final Context context, final boolean isShowToast) {
        if(Utils.isNetworkConnected(mContext)) {
            BsuSpace.INSTANCE.checkUpgradeWithCallBack(false, false, new VersionCheckListener(){
                @Override
                public void onCheckComplete(boolean b, @NotNull String s) {
                    Log.d(TAG, "onCheckComplete: b=" + b + "---s=" + s);
                    if (!b && isShowToast) {
                        Utils.showToast(mContext,
                                R.string.is_latest_version,Toast.LENGTH_SHORT);
                    }
                    updateVersionString(b, s);
                }
            });
        } else {
            updateVersionString(false,"");
        }
    }

    /**
     * b selects the text and colour. With b true and s equal to "x", the primary text becomes
     * found_new_version and the secondary becomes the version label followed by "x" in the confirm
     * colour; with b false, it becomes the version label plus a fixed string in the subdued
     * colour. The null check allows calls before the adapter exists.
     */
    private void updateVersionString(boolean b, String s){
        mFoundNewVersion = b;
        if (mFoundNewVersion) {
            mOtherDataItems[0].primary = mContext.getString(R.string.found_new_version);
            mSecondary = mContext.getString(R.string.bs_settings_version_app) +
                    s;
            mTextColor = mContext.getColor(R.color.bs_prescreen_search_confirm);
        } else {
            mOtherDataItems[0].primary = mContext.getString(R.string.bs_settings_sub_check_update);
            mSecondary = mContext.getString(R.string.bs_settings_version_app) +
                    "4.1.0";
            mTextColor = mContext.getColor(R.color.bs_prescreen_settings_text_list_item_sub);
        }
        SpannableString ss = new SpannableString(mSecondary);
        // The span runs from 0 to the full length, so the whole secondary line takes mTextColor.
        ss.setSpan(new ForegroundColorSpan(mTextColor), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mOtherDataItems[0].secondary = ss;
        if (mSettingAdapter != null) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nulls the shared engine array before re-initialising it, then updates the secondary text of
     * every entry whose id is SEARCH_ENGINE_ID; it does nothing until the settings adapter exists.
     */
    public void updateSearchEngine() {
        if (mSettingAdapter != null) {
            ConstantUtils.SEARCH_ENGINE_ARRAY = null;
            ConstantUtils.initSearchEngine(mContext);
            for (OtherDataItem item : mOtherDataItems) {
                if (item.id == SEARCH_ENGINE_ID) {
                    item.secondary = PreferenceUtils.getSearchTypeName(mContext);
                }
            }
            mSettingAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mUpdateSingleItemReceiver);
    }


    @Override
    public void onSwiped(int adapterPosition) {

    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }


    /**
     * Rejects the move when the list is empty or either index is out of range. When
     * Utils.isForTencent returns false, the last card is excluded. With 5 cards, maxItemCount is
     * then 4, so positions 0 to 3 are valid and a move to or from 4 is refused; otherwise
     * maxItemCount is 5.
     */
    @Override
    public boolean onMove(int fromPosition, int targetPosition) {
        if (mBsSettingItems == null || mBsSettingItems.size() == 0) {
            return false;
        }
        int maxItemCount;
        if (Utils.isForTencent()) {
            maxItemCount = mBsSettingItems.size();

        } else {
            maxItemCount = mBsSettingItems.size() -1;
        }
        if( fromPosition < 0 || fromPosition >= maxItemCount ) return false;
        if (targetPosition < 0 || targetPosition >= maxItemCount) return false;
        onExChangeData(fromPosition, targetPosition);
        return true;
    }

    /**
     * Swaps the two entries. For neighbouring positions this equals a move, which is what
     * notifyItemMoved reports to the adapter.
     */
    private void onExChangeData(int fromPosition, int targetPosition) {
        BsSettingItem temp = mBsSettingItems.get(fromPosition);
        mBsSettingItems.set(fromPosition, mBsSettingItems.get(targetPosition));
        mBsSettingItems.set(targetPosition, temp);
        mBsSettingsSortAdapter.notifyItemMoved(fromPosition, targetPosition);

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only switch rows react to a change in drag selection; other holder types are ignored.
        if (viewHolder instanceof BsSettingsSortAdapter.SwitchViewHolder) {
            ((BsSettingsSortAdapter.SwitchViewHolder) viewHolder).onSelectChange();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Lets a switch row undo its drag-state appearance once the gesture ends.
        if (viewHolder instanceof BsSettingsSortAdapter.SwitchViewHolder) {
            ((BsSettingsSortAdapter.SwitchViewHolder) viewHolder).clearView();
        }
    }

    @Override
    public void sendChangedNotifacation() {
        Intent intent = new Intent();
        //自定义intentfilter
        intent.setAction("com.settings.updateSingleReceiver");
        sendBroadcast(intent);
    }

    /**
     * id selects the click action in OtherViewHolder; secondary is a CharSequence so it can carry
     * the coloured span built in updateVersionString.
     */
    private static class OtherDataItem {
        int id;
        String primary;
        CharSequence secondary;

        public OtherDataItem(int id, String primary, CharSequence secondary) {
            this.id = id;
            this.primary = primary;
            this.secondary = secondary;
        }
    }

    /**
     * Header row at adapter position 0; it holds no data and binds nothing.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }

    }

    private class OtherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mContentTV;
        private TextView mSubContentTV;


        public OtherViewHolder(View itemView) {
            super(itemView);
            mContentTV = itemView.findViewById(R.id.bs_setting_sub_content_tv);
            mSubContentTV = itemView.findViewById(R.id.bs_settings_sub_info_tv);
            itemView.setOnClickListener(this);

        }

        public void bindItems(OtherDataItem item) {
            mContentTV.setText(item.primary);
            mSubContentTV.setText(item.secondary);
            // The tag holds the bound item, so onClick reads the item currently shown in this
            // recycled view.
            itemView.setTag(item);
        }


        @Override
        public void onClick(View v) {
            // Clicks on a view with no bound item are ignored.
            if( ! (v.getTag() instanceof OtherDataItem)) return ;
            switch (((OtherDataItem) v.getTag()).id) {
                case CHECK_UPGRADE_ID:
                    // When a newer version is already known, the dialog is allowed and the upgrade
                    // flow starts, and its callback result is ignored. Otherwise, with a network
                    // connection, a new check runs with the toast enabled.
                    if(mFoundNewVersion) {
                        BsuSpace.INSTANCE.allowShowDialogOrNot(mContext,true);
                        BsuSpace.INSTANCE.checkUpgradeWithCallBack(true, false, new VersionCheckListener(){
                            @Override
                            public void onCheckComplete(boolean b, @NotNull String s) {
                                return ;
                            }
                        });
                    } else {
                        boolean isAvailabled = Utils.isNetworkConnected(mContext);
                        if (!isAvailabled) {
                            Utils.showToast(mContext,R.string.refresh_network_error_tips,Toast.LENGTH_SHORT);
                            return;
                        }
                        checkAndUpdateVersionString(mContext,true);
                    }

                    break;

                case CHECK_FEEDBACK_ID:
                    //检测反馈apk是否存在
                    try {
                        Intent intent;
                        // The choice depends on whether the feedback package is installed: if it
                        // is, its activity is opened by explicit component; if not, the download
                        // page is opened instead.
                        if (Utils.isPackageExisted(mContext, FEEDBACK_PACKAGE_NAME)) {
                            //使用指定包名启动反馈页面
                            intent = new Intent();
                            intent.setClassName(FEEDBACK_PACKAGE_NAME, FEEDBACK_PACKAGE_CALSS_NAME);
                        } else {
                            //使用其他浏览器打开
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE));
                        }
                        // NEW_TASK is set before startActivity; if no activity can handle the
                        // intent, the exception is caught and only its stack trace is printed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }


    private class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        public SettingAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // i is the view type from getItemViewType: 1 for the header and 2 for an entry.
            switch (i) {
                case TYPE_OTHER_TITLE:
                    return new TitleViewHolder(View.inflate(context,
                            R.layout.bs_settings_other_content_item, null));

                case TYPE_OTHER_ITEM:
                    return new OtherViewHolder(View.inflate(context,
                            R.layout.bs_settings_sub_title_content_item, null));

                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof OtherViewHolder) {
                // The header takes position 0, so position 1 maps to mOtherDataItems[0].
                OtherDataItem item = mOtherDataItems[i - 1];
                ((OtherViewHolder) viewHolder).bindItems(item);
            }
        }

        @Override
        public int getItemCount() {
            // One row more than there are entries, for the header.
            return mOtherDataItems.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_OTHER_TITLE : TYPE_OTHER_ITEM;
        }
    }

    /**
     * Logs the action of each broadcast it receives and does nothing else.
     */
    public class updateSingleItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
        }
    }

}
