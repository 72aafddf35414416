/*
 * Builds a side settings panel that slides in from the start edge over a dimming mask and lists
 * its options in a RecyclerView. initViews must run after inflation and before show, because it
 * sets the panel width, parks the panel off-screen and creates the adapter. show and hide animate
 * the panel and the mask together, and they register and unregister a broadcast receiver, so the
 * search engine label is refreshed only while the panel is open. The adapter shows the fixed
 * switch rows, then one group title row, then the search engine and update check rows held in
 * mOtherDataItems. checkAndUpdateVersionString and updateSearchEngine rewrite those rows and then
 * ask the adapter to redraw.
 */
package com.mivarex.prescreen.formiuihome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.upgrade.OTAManager;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.SpannStringUtils;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.OnDismissListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import miui.widget.SlidingButton;

public class AssistSettingView extends FrameLayout {

    private static final String TAG = "AssistSettingView";
    private View mMenuView;
    private View mMaskView;

    private Scroller mScroller = null;
    private int mMenuWidth = 0;
    private int mScreenWidth = 0;
    /**
     * True from the start to the end of a panel slide; show and hide check it to cancel a running
     * slide and fade before starting the opposite one.
     */
    private boolean mIsAnimating = false;
    private boolean mShow = false;
    /**
     * Length in milliseconds of every slide and fade animation in show and hide.
     */
    private int mDuration = 400;
    private Context mContext;
    private RecyclerView mSettingRecyclerView;
    private SettingAdapter mSettingAdapter;
    private TextView mProtoPolicyTV;
    /**
     * Backing data for the rows after the group title: index 0 is the search engine row and index
     * 1 the update check row, matching SEARCH_ENGINE_ID and CHECK_UPGRADE_ID, and the update
     * methods write into these slots by index.
     */
    private OtherDataItem[] mOtherDataItems;
    private static final int SEARCH_ENGINE_ID = 0;
    private static final int CHECK_UPGRADE_ID = 1;

    /**
     * Set only by checkAndUpdateVersionString; it decides whether tapping the update row opens the
     * details screen or starts a new version check.
     */
    private boolean mFoundNewVersion;
    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_SWITCH = 0;
    private static final int TYPE_OTHER_TITLE = 1;
    private static final int TYPE_OTHER_ITEM = 2;
    public OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * One row per switch, in display order; each key names the state stored through
     * AssistHolderController, and the array length fixes where the group title and the later rows
     * sit in the list.
     */
    private static final SwitchItem[] SWITCH_ITEMS = {
            new SwitchItem(R.string.bs_settings_quick, "bs_is_opened_shortcut"),
            new SwitchItem(R.string.new_game_express, "bs_is_opened_New Game Express"),
            new SwitchItem(R.string.recent_games, "bs_is_opened_recent_game"),
            new SwitchItem(R.string.game_statistics, "bs_is_opened_game_statistics"),
            new SwitchItem(R.string.bs_settings_game_news, "bs_is_opened_game_game_news")
    };

    public AssistSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The secondary texts start empty and are filled in later by updateSearchEngine and
        // checkAndUpdateVersionString.
        mOtherDataItems = new OtherDataItem[]{
                new OtherDataItem(SEARCH_ENGINE_ID, mContext.getResources().getString(R.string.bs_settings_sub_search_type), ""),
                new OtherDataItem(CHECK_UPGRADE_ID, mContext.getResources().getString(R.string.bs_settings_sub_check_update), "")
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mMenuView = findViewById(R.id.setting_content);
        mMaskView = findViewById(R.id.mask_view);
        // Passing null still marks the title as clickable, so taps on it are consumed there
        // instead of reaching the views behind it.
        findViewById(R.id.title).setOnClickListener(null);

        mSettingRecyclerView = findViewById(R.id.bs_prescreen_settings_recycler_view);
        mSettingRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mProtoPolicyTV = findViewById(R.id.bs_settings_protocol_policy);

        // The back arrow closes the panel the same way a tap on the mask does.
        findViewById(R.id.img_settings_back).setOnClickListener(v -> hide());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.v(TAG, "onAttachedToWindow, getChildCount:" + getChildCount());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.v(TAG, "onDetachedFromWindow, getChildCount:" + getChildCount());
    }

    /**
     * Must be called after onFinishInflate, since it uses the views found there; width is the
     * panel width in pixels. Shifting the panel left by its own width parks it fully off-screen,
     * which is where show slides from and where hide slides back to.
     */
    public void initViews(int width) {
        this.mMenuWidth = width;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMenuView.getLayoutParams();
        params.width = mMenuWidth;
        params.gravity = Gravity.START;
        mMenuView.setLayoutParams(params);
        mMenuView.setTranslationX(-mMenuWidth);
        mMaskView.setOnClickListener(v -> hide());

        mSettingAdapter = new SettingAdapter(mContext);
        mSettingRecyclerView.setAdapter(mSettingAdapter);

        // LinkMovementMethod lets clickable spans in this text receive taps, and the transparent
        // highlight color removes the tint drawn behind a pressed link.
        mProtoPolicyTV.setText(SpannStringUtils.clickProtoPolicySpan(mContext, 0));
        mProtoPolicyTV.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent, mContext.getTheme()));
        mProtoPolicyTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Goes by the mask rather than the panel: the mask becomes visible at the start of show and
     * turns GONE only when the fade in hide ends, so this stays true during the closing animation.
     */
    public boolean isShowing() {
        return mMaskView.getVisibility() == VISIBLE;
    }

    /**
     * Registers the receiver first, so search engine changes broadcast while the panel is open
     * reach updateSearchEngine. A running slide is cancelled so the panel animates to translation
     * 0 from wherever it is.
     */
    public void show() {
        registerUpdateSingleReceiver();

        if (mIsAnimating) {
            mMenuView.animate().cancel();
            mMaskView.animate().cancel();
        }
        mMenuView.animate().translationX(0).setDuration(mDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsAnimating = false;
            }
        }).start();

        // The mask starts from fully transparent only when it is not already shown, then fades to
        // fully opaque.
        if (mMaskView.getVisibility() != VISIBLE) {
            mMaskView.setVisibility(VISIBLE);
            mMaskView.setAlpha(0);
        }
        mMaskView.animate().alpha(1).setDuration(mDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }).start();
    }

    /**
     * Unregisters the receiver, then slides the panel back off-screen and fades the mask out over
     * the same duration.
     */
    public void hide() {
        unregisterUpdateSingleReceiver();

        if (mIsAnimating) {
            mMenuView.animate().cancel();
            mMaskView.animate().cancel();
        }

        mMenuView.animate().translationX(-mMenuWidth).setDuration(mDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsAnimating = false;
            }
        }).start();

        mMaskView.animate().alpha(0).setDuration(mDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Taking the mask out of layout here is what turns isShowing false.
                mMaskView.setVisibility(GONE);
            }
        }).start();

        // The listener is called immediately after the animations start, not when they finish.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * 注册广播，监听 预检搜索引擎修改
     */
    public void registerUpdateSingleReceiver() {
        // The null check stops repeated show calls from registering a second receiver; unregister
        // clears the field so a later show can register again.
        if (mUpdateSingleItemReceiver != null) {
            return;
        }
        mUpdateSingleItemReceiver = new updateSingleItemReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.settings.updateSingleReceiver");
        mContext.registerReceiver(mUpdateSingleItemReceiver, filter);
    }

    /**
     * Does nothing when no receiver is held, and clears the field so the same receiver is never
     * unregistered twice.
     */
    public void unregisterUpdateSingleReceiver() {
        if (mUpdateSingleItemReceiver != null) {
            mContext.unregisterReceiver(mUpdateSingleItemReceiver);
            mUpdateSingleItemReceiver = null;
        }
    }

    private updateSingleItemReceiver mUpdateSingleItemReceiver;

    /**
     * Ignores the intent's contents and simply re-reads the current engine.
     */
    public class updateSingleItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
            updateSearchEngine();
        }
    }

    /**
     * 私有类 Adapter：开关项、分组标题和其他设置项
     */
    private class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public SettingAdapter(Context context) {
            this.context = context;
        }

        /**
         * 设置对应的item的种类，按顺序数上去
         */
        @Override
        public int getItemViewType(int position) {
            // With the five switch items, positions 0 to 4 are switches, 5 is the group title, and
            // 6 and 7 are the search engine and update rows.
            if (position < SWITCH_ITEMS.length) {
                return TYPE_SWITCH;
            } else if (position == SWITCH_ITEMS.length) {
                return TYPE_OTHER_TITLE;
            } else {
                return TYPE_OTHER_ITEM;
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            // The int received here is the view type from getItemViewType, not a list position.
            switch (position) {
                case TYPE_SWITCH:
                    return new SwitchViewHolder(View.inflate(context, R.layout.bs_settings_title_content_item, null));
                case TYPE_OTHER_TITLE:
                    return new TitleViewHolder(View.inflate(context, R.layout.bs_settings_other_content_item, null));
                case TYPE_OTHER_ITEM:
                    return new OtherViewHolder(View.inflate(context, R.layout.bs_settings_sub_title_content_item, null));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // Title rows need no binding. For the other rows the index skips the switches and the
            // title, so position 6 maps to mOtherDataItems[0] and position 7 to
            // mOtherDataItems[1].
            if (viewHolder instanceof SwitchViewHolder) {
                SwitchItem item = SWITCH_ITEMS[position];
                ((SwitchViewHolder) viewHolder).bindItems(item);
            } else if (viewHolder instanceof OtherViewHolder) {
                // 跳过开关项和分组标题
                OtherDataItem item = mOtherDataItems[position - SWITCH_ITEMS.length - 1];
                ((OtherViewHolder) viewHolder).bindItems(item);
            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the group title row.
            return SWITCH_ITEMS.length + mOtherDataItems.length + 1;
        }
    }

    /**
     * 标题的ViewHolder
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 开关项的ViewHolder，可点击，下同
     */
    private class SwitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private TextView mContentTV;
        private SlidingButton aSwitch;

        public SwitchViewHolder(@NonNull View itemView) {
            super(itemView);

            mContentTV = itemView.findViewById(R.id.bs_setting_content_tv);
            aSwitch = itemView.findViewById(R.id.bs_setting_sw);
            // Taps on the switch itself are turned off; the whole row takes the tap and drives the
            // switch through animateToggle.
            aSwitch.setClickable(false);

            itemView.setOnClickListener(this);
            // State changes from the switch come back through this listener to onCheckedChanged,
            // which saves them.
            aSwitch.setOnPerformCheckedChangeListener(this);
        }

        /**
         * Tags both the row and the switch with the item, because onClick reads the row's tag
         * while onCheckedChanged reads the switch's tag to find the key.
         */
        public void bindItems(SwitchItem item) {
            mContentTV.setText(item.titleId);
            aSwitch.setChecked(AssistHolderController.getInstance().isSwitchOpen(item.key));
            itemView.setTag(item);
            aSwitch.setTag(item);
        }

        /**
         * Looks the switch up again from itemView and animates it to the other state.
         */
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof SwitchItem) {
                SlidingButton aSwitch = itemView.findViewById(R.id.bs_setting_sw);
                Log.v(TAG, "before onClick, isChecked:" + aSwitch.isChecked() + " " + aSwitch);
                animateToggle(aSwitch);
            }
        }

        /**
         * Calls the switch's declared no-argument animateToggle method through reflection, after
         * making it accessible; if the method is missing or the call fails, the stack trace is
         * printed and nothing else happens.
         */
        private void animateToggle(SlidingButton aSwitch) {
            try {
                Class<?> clazz = aSwitch.getClass();
                Method method = clazz.getDeclaredMethod("animateToggle", (Class<?>[]) null);
                method.setAccessible(true);
                method.invoke(aSwitch);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the new state under the item's key, which is read from the tag set in bindItems.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Log.v(TAG, "isChecked:" + b + " " + compoundButton);
            SwitchItem item = (SwitchItem) compoundButton.getTag();
            AssistHolderController.getInstance().saveSwitchState(AssistSettingView.this.getContext(), item.key, b);
        }
    }

    /**
     * 搜索引擎和检查更新项的ViewHolder
     */
    private class OtherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mContentTV;
        private TextView mSubContentTV;

        public OtherViewHolder(@NonNull View itemView) {
            super(itemView);

            mContentTV = itemView.findViewById(R.id.bs_setting_sub_content_tv);
            mSubContentTV = itemView.findViewById(R.id.bs_settings_sub_info_tv);
            itemView.setOnClickListener(this);
        }

        /**
         * The row tag lets onClick pick its action from the item's id.
         */
        public void bindItems(OtherDataItem items) {
            mContentTV.setText(items.primary);
            mSubContentTV.setText(items.secondary);
            itemView.setTag(items);
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof OtherDataItem) {
                OtherDataItem item = (OtherDataItem) v.getTag();
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an activity,
                // and both screens open with the same side-in animation.
                switch (item.id) {
                    case SEARCH_ENGINE_ID: {
                        Intent i = new Intent("com.mivarex.prescreen.action.SEARCH_ENGINE");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i, ActivityOptions.makeCustomAnimation(mContext,
                                R.anim.open_side_move_in, R.anim.no_anim).toBundle());
                        break;
                    }
                    case CHECK_UPGRADE_ID: {
                        // If a newer version was already found, the row opens the details screen;
                        // otherwise it asks OTAManager for a fresh check.
                        if (mFoundNewVersion) {
                            Intent i = new Intent();
                            i.setAction("com.mivarex.prescreen.action.DETAILS");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(i, ActivityOptions.makeCustomAnimation(mContext,
                                    R.anim.open_side_move_in, R.anim.no_anim).toBundle());
                        } else {
                            // Without a network connection a toast is shown and no check starts.
                            if (!Utils.isNetworkConnected(mContext)) {
                                Utils.showToast(mContext, R.string.refresh_network_error_tips, 0);
                                return;
                            }
                            OTAManager.getInstance().checkAppVersion(mContext, true);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pairs a title string resource with the key that its switch state is stored under.
     */
    private static class SwitchItem {
        @StringRes
        int titleId;
        String key;

        public SwitchItem(int id, String key) {
            this.titleId = id;
            this.key = key;
        }
    }

    /**
     * Mutable row data: id selects the click action, primary is the title, and secondary is the
     * small text, which may be a styled CharSequence.
     */
    private static class OtherDataItem {
        int id;
        String primary;
        CharSequence secondary;

        public OtherDataItem(int id, String pri, CharSequence sec) {
            this.id = id;
            this.primary = pri;
            this.secondary = sec;
        }
    }

    /**
     * 检查是否有新版，并且更新当前 adapter 的 secondary（那个小字）
     */
    public void checkAndUpdateVersionString(Context context) {
        String version = OTAManager.getLatestVersionName(context);
        String subInfo;
        int subInfoColor;
        // Any non-empty latest version name other than 4.1.0 counts as new. A stored 4.2.0 sets
        // mFoundNewVersion, retitles the update row, and shows the version prefix plus 4.2.0 in
        // the highlight color. An empty value or 4.1.0 restores the normal title and shows 4.1.0
        // in the regular sub-text color.
        if (!TextUtils.isEmpty(version) && !"4.1.0".equals(version)) {
            mFoundNewVersion = true;
            mOtherDataItems[1].primary = context.getString(R.string.found_new_version);
            subInfo = context.getString(R.string.bs_settings_version_app) + version;
            subInfoColor = context.getColor(R.color.bs_prescreen_search_confirm);
        } else {
            mFoundNewVersion = false;
            mOtherDataItems[1].primary = context.getString(R.string.bs_settings_sub_check_update);
            subInfo = context.getString(R.string.bs_settings_version_app) + "4.1.0";
            subInfoColor = context.getColor(R.color.bs_prescreen_settings_text_list_item_sub);
        }
        SpannableString spannableString = new SpannableString(subInfo);
        ForegroundColorSpan span = new ForegroundColorSpan(subInfoColor);
        // The span covers the whole string, so the entire sub-text takes the chosen color.
        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mOtherDataItems[1].secondary = spannableString;
        // The adapter is null until initViews runs; the item data is still updated here and shows
        // up once the adapter binds.
        if (mSettingAdapter != null) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新搜索引擎选项
     */
    public void updateSearchEngine() {
        ConstantUtils.SearchEngine engine = AssistHolderController.getInstance().getCurrentEngine();
        // When no current engine is returned, the row keeps its previous text.
        if (engine != null) {
            mOtherDataItems[0].secondary = engine.name;
            if (mSettingAdapter != null) {
                mSettingAdapter.notifyDataSetChanged();
            }
        }
    }

}
