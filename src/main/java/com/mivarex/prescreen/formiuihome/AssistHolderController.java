/*
 * Coordinates a single shared controller that feeds an AssistHolderView. It registers broadcast
 * receivers and a launcher-apps callback, loads card switch states, quick-start entries and a news
 * token, and pushes the results into the view. The host calls onCreate with the view first, which
 * stores the view and application and registers receivers once per process. initFinish, the enter
 * broadcast, the unlock broadcast or the data-clear broadcast then start AssistInitTask: its
 * background step queries the provider, and its UI-thread step fills mSwitchMap and
 * mQuickStartList and updates the view. Enter and leave broadcasts flip mIsInMinusScreen, and
 * worker threads hand quick-start results back through a main-looper Handler.
 */
package com.mivarex.prescreen.formiuihome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivarex.prescreen.contacts.LetterTileDrawable;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.formiuihome.provider.PreScreenProvider;
import com.mivarex.prescreen.formiuihome.util.CardManager;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.formiuihome.util.StatusBarUtil;
import com.mivarex.prescreen.quickstart.ContactManager;
import com.mivarex.prescreen.quickstart.QuickStartExpandManager;
import com.mivarex.prescreen.ui.GuidingManager;
import com.mivarex.prescreen.util.AppManagerUtils;
import com.mivarex.prescreen.util.BitmapUtils;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.TencentReportUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AssistHolderController {
    private static final String TAG = "AssistHolderController";

    public static final String KEY_HOME = "homekey";
    /**
     * Extra read from close-system-dialogs intents; the home watcher only logs it and does not
     * filter on it.
     */
    public static final String KEY_HOME_REASON = "reason";

    public static final int MIN_MINUS_SCREEN_REQUEST_CODE = 10000;
    /**
     * Request codes are built from 10000 upward, so this one is 10001.
     */
    public static final int REQUEST_SHORTCUT_ACTIVITY = MIN_MINUS_SCREEN_REQUEST_CODE + 1;

    /**
     * Package whose data-clear broadcast resets this controller's state and whose package-changed
     * callback kills this process.
     */
    private static final String PACKAGE_PERSONALASSISTANT = "com.mivarex.joy";

    /**
     * Set true by an enter broadcast that carries hasLightBgForStatusBar and false by a leave
     * broadcast; it decides whether a leave runs full teardown and whether the home watcher
     * reacts.
     */
    private boolean mIsInMinusScreen = false;
    /**
     * Set by onCreate and the data-clear receiver, then consumed by the first init result that has
     * a switch list, so initListViewHeight runs once after each reset.
     */
    private boolean isFirstLoadData;
    /**
     * Keys of enabled cards; membership means on. AssistInitTask and the single-item receiver
     * replace it wholesale, while saveSwitchState edits one key.
     */
    public HashSet<String> mSwitchMap = new HashSet<>();

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile AssistHolderController sInstance;
    private AssistHolderView mAssistHolderView;
    private AssistInitTask mInitTask;
    private AssistantApplication mApp;
    public boolean isAgreeProtocolAndPolicy;
    public ConstantUtils.SearchEngine mCurrentEngine;
    private String mNewsToken;
    private long mTokenExpirationTime;
    /**
     * Static guard so initBroadcast registers receivers once per process; unregisterReceiver
     * clears it so registration can happen again.
     */
    private static volatile boolean sInitBroadcast;
    /**
     * Raised by a settings or backup refresh that carries an isFromLaunch key, and
     * read-and-cleared by isLaunchSettingUpdate.
     */
    private boolean mLaunchRefresh;
    private boolean mLightBgForClock;
    private boolean mIsStatusBarDark;
    /**
     * Cached result returned by getVirtualKeyHeight between refreshes.
     */
    private int mNavigationBarHeight;
    /**
     * Written only on the main thread (the handler and onPostExecute). getQuickStart returns this
     * same list object, so holders of it see later refills.
     */
    private ArrayList<QuickStart> mQuickStartList = new ArrayList<>();

    protected LauncherApps mLauncherApps;

    private AssistHolderController() {

    }

    /**
     * The outer null check skips locking once created; the inner check stops two threads that both
     * saw null from each building an instance.
     */
    public static AssistHolderController getInstance() {
        if (sInstance == null) {
            synchronized (AssistHolderController.class) {
                if (sInstance == null) {
                    sInstance = new AssistHolderController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before initBroadcast can do anything, because initBroadcast needs mApp.
     * mLauncherApps is fetched here first so the launcher callback is registered in the same pass.
     */
    public void onCreate(Context context, AssistHolderView assistHolderView) {
        Log.i(TAG, "onCreate");
        isFirstLoadData = true;
        mApp = AssistantApplication.getInstance(context);
        mAssistHolderView = assistHolderView;
        if (mLauncherApps == null) {
            mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        }
        PreferenceUtils.saveLoadChannelListStatus(context, true);
        initBroadcast();
    }

    public void onResume() {
        PALog.i(TAG,"onResume");
    }

    public void onLayoutExpand(float progress, int translationY, int translationX) {
        mAssistHolderView.onLayoutExpand(progress, translationY, translationX);
    }

    public void updateStatusBar(boolean isOverlayView) {
        mAssistHolderView.updateStatusBar(isOverlayView);
    }

    public void isShowLayoutRadius(boolean isShow) {
        mAssistHolderView.isShowLayoutRadius(isShow);
    }

    public void showLoadView() {
        mAssistHolderView.showLoadingView();
    }

    public boolean isInMinusScreen() {
        return mIsInMinusScreen;
    }

    public void reLoadMinusScreen() {
        mAssistHolderView.refreshViews();
        Log.d(TAG, "AssistHolderController -> reLoadMinusScreen: ");
    }

    public void onAttachedCards() {
        onResume();
    }

    /**
     * Read-and-clear: after one launch refresh, the first call returns true and every later call
     * returns false until the flag is raised again.
     */
    public boolean isLaunchSettingUpdate() {
        boolean result = mLaunchRefresh;
        mLaunchRefresh = false;
        return result;
    }

    public boolean isNightTheme(Context context) {
        // Masks the night bits of uiMode; for example, a uiMode of 0x21 masked with 0x30 gives
        // 0x20, which equals UI_MODE_NIGHT_YES, so the result is true.
        boolean isNightTheme = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        Log.d(TAG, "nightMode: " + isNightTheme);
        return isNightTheme;
    }

    private boolean isUserUnlocked(Context context) {
        // A missing service or a locked user yields false; the update receiver and initFinish then
        // skip loading.
        UserManager mUserManager = context.getSystemService(UserManager.class);
        return mUserManager != null && mUserManager.isUserUnlocked();
    }

    public void updateStatusBarColor(Context context) {
        // Only acts after agreement. A dark status bar at night forces dark, and a light status
        // bar by day forces light; the two mixed cases leave the window untouched.
        if (isAgreeProtocolAndPolicy) {
            //to keep status bar dark under the night mode
            if (mIsStatusBarDark && isNightTheme(context)) {
                StatusBarUtil.setStatusBarDark(AssistantApplication.getInstance(context).getActivity().getWindow());
            }
            if (!mIsStatusBarDark && !isNightTheme(context)) {
                StatusBarUtil.setStatusBarLight(AssistantApplication.getInstance(context).getActivity().getWindow());
            }
        }
    }

    public void initBroadcast() {
        // Needs mApp from onCreate and the static flag unset; otherwise the call does nothing, so
        // repeated onCreate calls never register twice.
        if (mApp != null && mApp.getAppContext() != null && !sInitBroadcast) {
            Context applicationContext = mApp.getAppContext().getApplicationContext();

            //register homeViewchange card broadcast
            CardManager.registerCardReceiver(applicationContext);

            LocalBroadcastManager localBM = LocalBroadcastManager.getInstance(applicationContext);
            // The same update receiver is also registered on the application context below, so it
            // gets the update action both locally and system-wide, plus ACTION_USER_UNLOCKED from
            // the system.
            localBM.registerReceiver(mMinusScreenViewUpdateReceiver, new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE"));
            localBM.registerReceiver(mMinusScreenViewOnResumeReceiver, new IntentFilter("miui.intent.action.MINUS_SCREEN_ONRESUME"));

            //register shortcut update
            applicationContext.registerReceiver(mShortcutUpdateReceiver, new IntentFilter("jui.intent.action.SHORTCUT_UPDATE"));

            //注册负一屏更新及用户解锁监听，以及Home键监听
            IntentFilter filter = new IntentFilter();
            filter.addAction(MINUS_SCREEN_UPDATE);
            filter.addAction(Intent.ACTION_USER_UNLOCKED);
            applicationContext.registerReceiver(mMinusScreenViewUpdateReceiver, filter);
            applicationContext.registerReceiver(mHomeWatcherReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            //注册卡片开关更新监听
            IntentFilter filterContactsUpdate = new IntentFilter();
            filterContactsUpdate.addAction("com.settings.updateSingleReceiver");
            applicationContext.registerReceiver(mUpdateSingleItemReceiver, filterContactsUpdate);

            //注册监听APP 清除数据后监听
            IntentFilter clearDataIntent = new IntentFilter();
            // Package broadcasts carry a package: data URI, and a filter with no data scheme does
            // not match intents that have data, so this line is needed for the receiver to fire.
            clearDataIntent.addDataScheme("package");
            clearDataIntent.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            applicationContext.registerReceiver(mClearDataReceiver, clearDataIntent);

            //monitor joy's change
            if (mLauncherApps != null) {
                mLauncherApps.registerCallback(mLauncherAppsCallback);
            }
            sInitBroadcast = true;
        }
    }

    public void unregisterReceiver() {
        // Mirrors initBroadcast on the same context types and receivers; clearing sInitBroadcast
        // at the end allows a later initBroadcast to register again.
        try {
            if (mApp != null && mApp.getAppContext() != null) {
                Context appContext = mApp.getAppContext();

                //unRegister homeView change card broadcast
                CardManager.unRegisterCardReceiver(appContext);

                LocalBroadcastManager localBM = LocalBroadcastManager.getInstance(appContext);
                localBM.unregisterReceiver(mMinusScreenViewUpdateReceiver);
                localBM.unregisterReceiver(mMinusScreenViewOnResumeReceiver);

                appContext.unregisterReceiver(mShortcutUpdateReceiver);
                appContext.unregisterReceiver(mMinusScreenViewUpdateReceiver);
                appContext.unregisterReceiver(mHomeWatcherReceiver);
                appContext.unregisterReceiver(mUpdateSingleItemReceiver);
                appContext.unregisterReceiver(mClearDataReceiver);
                if (mLauncherApps != null) {
                    mLauncherApps.unregisterCallback(mLauncherAppsCallback);
                }
                sInitBroadcast = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy " + e.getMessage());
        }
    }

    public boolean isSwitchOpen(String key) {
        return mSwitchMap.contains(key);
    }

    /**
     * Updates the in-memory set first and then persists through the provider; for example, saving
     * key "bs_is_opened_shortcut" with false removes it, so isShortcutOpen returns false at once.
     */
    public void saveSwitchState(Context context, String key, boolean isChecked) {
        if (isChecked) {
            mSwitchMap.add(key);
        } else {
            mSwitchMap.remove(key);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, isChecked);
        PreScreenProviderUtils.call(context, "save_card_state", key, bundle);
    }

    public boolean isGameNewsOpen() {
        return mSwitchMap.contains("bs_is_opened_game_game_news");
    }

    public boolean isGameStatisticsOpen() {
        return mSwitchMap.contains("bs_is_opened_game_statistics");
    }

    public boolean isNewGameExpressOpen() {
        return mSwitchMap.contains("bs_is_opened_New Game Express");
    }

    public boolean isRecentGamesOpen() {
        return mSwitchMap.contains("bs_is_opened_recent_game");
    }

    public boolean isShortcutOpen() {
        return mSwitchMap.contains("bs_is_opened_shortcut");
    }

    public boolean isGameGiftsOpen() {
        return mSwitchMap.contains("bs_is_opened_game_gifts");
    }

    public boolean isWxaAppOpen() {
        return mSwitchMap.contains("bs_is_opened_wxa_app");
    }

    public boolean isClearNewGameExpressData() {
        return mSwitchMap.contains("is_clear_new_game_express_data");
    }

    public void upateClearNewGameExpressDataStatus(Context context) {
        // One-shot: after telling the provider, the flag key is dropped locally, so a second call
        // does nothing until a fresh switch list brings it back.
        if (isClearNewGameExpressData()) {
            PreScreenProviderUtils.call(context, "update_clear_new_game_express_data_status", null, null);
            mSwitchMap.remove("is_clear_new_game_express_data");
        }
    }

    private void initAssistantTask(Context context) {
        // Cancelling the earlier run means its onPostExecute is not called, so a stale result
        // cannot overwrite a newer one.
        if (mInitTask != null) {
            mInitTask.cancel(true);
        }
        mInitTask = new AssistInitTask(context);
        mInitTask.execute();
    }

    private ArrayList<QuickStart> queryQuickStart(Context context) {
        ArrayList<QuickStart> result = new ArrayList<QuickStart>();
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(PreScreenProvider.QUICK_START_URI, null, null, null);
            // moveToFirst returning false (no rows) leaves result empty; the column indexes are
            // looked up once, before the row loop.
            if (cur != null && cur.moveToFirst()) {
                final int packageNameIndex = cur.getColumnIndex("packageName");
                final int realPackageNameIndex = cur.getColumnIndex("realPackageName");
                final int typeIndex = cur.getColumnIndex("type");
                final int orderDefaultIndex = cur.getColumnIndex("orderDefault");
                final int orderIndex = cur.getColumnIndex("quickStartOrder");
                final int showIndex = cur.getColumnIndex("show");

                final int intentIndex = cur.getColumnIndex("intent");
                final int iconIndex = cur.getColumnIndex("icon");
                final int titleIndex = cur.getColumnIndex("title");
                final int subTitleIndex = cur.getColumnIndex("subTitle");
                do {
                    QuickStart quickStart = new QuickStart();
                    quickStart.packageName = cur.getString(packageNameIndex);
                    quickStart.realPackageName = cur.getString(realPackageNameIndex);
                    quickStart.type = cur.getString(typeIndex);
                    quickStart.orderDefault = cur.getInt(orderDefaultIndex);
                    quickStart.order = cur.getInt(orderIndex);
                    quickStart.show = cur.getInt(showIndex);
                    quickStart.intent = cur.getString(intentIndex);
                    quickStart.icon = cur.getString(iconIndex);
                    quickStart.title = cur.getString(titleIndex);
                    quickStart.subTitle = cur.getString(subTitleIndex);
                    result.add(quickStart);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Contact details are filled only after the quick-start cursor is closed, with one
        // contacts query per entry of type "contacts".
        if (!result.isEmpty()) {
            for (QuickStart mShortcut : result) {
                if ("contacts".equals(mShortcut.type)) {
                    mShortcut.contactInfo = getContactInfo(context, mShortcut);
                }
            }
        } else {
            Log.v(TAG, "no quick start");
        }
        return result;
    }

    public ContactManager.ContactInfo getContactInfo(Context context, QuickStart shortcut) {
        Cursor cursor = null;
        ContactManager.ContactInfo contactInfo = new ContactManager.ContactInfo();
        List<String> number = new ArrayList<String>();
        try {
            // The entry's intent column holds a contact id, used here as the CONTACT_ID selection
            // argument.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY},
                    ContactsContract.Data.CONTACT_ID + " = ?", new String[]{shortcut.intent}, null
            );
            // Only the first matching row is used, so the number list holds at most one number.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // A non-numeric id throws here, lands in the catch, and returns the ContactInfo
                // with only its default fields.
                contactInfo.contactId = Integer.parseInt(shortcut.intent);
                contactInfo.hasPhone = cursor.getInt(0);
                contactInfo.displayName = cursor.getString(1);
                if (contactInfo.hasPhone > 0) {
                    number.add(cursor.getString(2));
                }
                String thumbnail = cursor.getString(3);
                // A stored thumbnail is decoded into a drawable; without one, a letter tile seeded
                // from the display name and lookup key is drawn at 0.35 scale.
                if (thumbnail != null) {
                    Bitmap bitmap = BitmapUtils.getBitmapFromUri(context, Uri.parse(thumbnail));
                    contactInfo.drawable = BitmapUtils.bitmap2Drawable(context, bitmap);
                } else {
                    String lookupKey = cursor.getString(4);
                    LetterTileDrawable placeholderDrawable = new LetterTileDrawable(context.getResources());
                    placeholderDrawable.setLetterAndColorFromContactDetails(contactInfo.displayName, lookupKey);
                    placeholderDrawable.setScale(0.35f);
                    contactInfo.drawable = placeholderDrawable;
                }
                contactInfo.number = number;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactInfo;
    }

    public void agreeProtocolAndPolicy(Context context) {
        // Sets the in-memory flag and the stored preference together, so
        // updateAgreeProtocolAndPolicy later reads the same answer.
        isAgreeProtocolAndPolicy = true;
        PreferenceUtils.agreeProtocolAndPolicy(context);
    }

    public ArrayList<QuickStart> getQuickStart() {
        return mQuickStartList;
    }

    public boolean isStatusBarDark() {
        return mIsStatusBarDark;
    }

    public int getVirtualKeyHeight() {
        // The delayed message works as a 2-second throttle: a call at 0 s measures and posts it, a
        // call at 1 s finds it pending and returns the cached height, and a call at 2.5 s measures
        // again.
        if (!mHandler.hasMessages(WHAT_GET_NAVIGATION_BAR_HEIGHT)) {
            mHandler.sendEmptyMessageDelayed(WHAT_GET_NAVIGATION_BAR_HEIGHT, 2000);
            mNavigationBarHeight = StatusBarUtil.getNavigationBarHeight(mApp.getAppContext());
        }
        return mNavigationBarHeight;
    }

    public void updateQuickStart(Context context) {
        // Queries on a worker thread and posts the list to mHandler, so mQuickStartList and the
        // view change only on the main thread.
        new Thread(new Runnable() {
            public void run() {
                ArrayList<QuickStart> arrayList = queryQuickStart(context);
                Message msg = Message.obtain();
                msg.obj = arrayList;
                msg.what = WHAT_QUICK_START_COMPLETE;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    public ConstantUtils.SearchEngine getCurrentEngine() {
        return mCurrentEngine;
    }

    public void queryCurrentSearchEngine(Context context) {
        // The application context is taken because the worker thread may outlive the caller.
        final Context c = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int id = PreferenceUtils.getSearchEngineSelected(c);
                // An id matching no engine leaves mCurrentEngine unchanged, which may still be
                // null.
                for (ConstantUtils.SearchEngine engine : ConstantUtils.SEARCH_ENGINE_ARRAY) {
                    if (engine.id == id) {
                        mCurrentEngine = engine;
                        break;
                    }
                }
            }
        }).start();
    }

    public void updateSearchEngine(Context context, int id) {
        // The in-memory engine changes at once so getCurrentEngine reflects it right away; only
        // the preference write runs on a background thread.
        for (ConstantUtils.SearchEngine engine : ConstantUtils.SEARCH_ENGINE_ARRAY) {
            if (engine.id == id) {
                mCurrentEngine = engine;
                break;
            }
        }
        final Context c = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceUtils.saveSearchEngineSelected(c, id);
            }
        }).start();
    }

    public void initFinish(Context context) {
        updateAgreeProtocolAndPolicy(context);
        // With the user still locked, loading waits for the ACTION_USER_UNLOCKED broadcast handled
        // in the update receiver.
        if (isUserUnlocked(context)) {
            initAssistantTask(context);
        }
    }

    public void updateAgreeProtocolAndPolicy(Context context) {
        // With no stored agree_protocol key, nothing changes here; AssistInitTask later seeds the
        // key from the provider and calls back into this method.
        if (PreferenceUtils.isContiansKey(context, "agree_protocol")) {
            isAgreeProtocolAndPolicy = PreferenceUtils.isAgreeProtocolAndPolicy(context);
            if (isAgreeProtocolAndPolicy) {
                mAssistHolderView.hideProtocolPolicyView();
            } else {
                mAssistHolderView.showProtocolPolicyView();
            }
        }
    }

    /**
     * 监听广播，根据该广播来判断当前应用进入视图还是离开
     */
    private BroadcastReceiver mMinusScreenViewUpdateReceiver = new BroadcastReceiver() {
        // Handles both the update action and user unlock. Leave and enter are told apart by the
        // leavePersonalAssistant extra, and entering also needs the status-bar extra.
        @Override
        public void onReceive(final Context context, Intent intent) {
            PALog.i(TAG, " " + intent.toString());
            //用户未解锁时不处理
            if (!isUserUnlocked(context)) {
                return;
            }
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Both colour flags change only when their key is present, so an intent without them
            // keeps the last values.
            if (bundle != null && bundle.containsKey("hasLightBgForClock")) {
                mLightBgForClock = intent.getBooleanExtra("hasLightBgForClock", false);
            }
            if (bundle != null && bundle.containsKey("hasLightBgForStatusBar")) {
                mIsStatusBarDark = intent.getBooleanExtra("hasLightBgForStatusBar", false);
            }
            if (TextUtils.equals(MINUS_SCREEN_UPDATE, action)) {
                boolean leave = intent.getBooleanExtra("leavePersonalAssistant", false);
                PALog.i(TAG, "leave=" + leave + "---mIsInMinusScreen=" + mIsInMinusScreen);
                if (leave) {
                    // A leave while not inside reruns the init task instead of tearing down.
                    if (!mIsInMinusScreen) {
                        initAssistantTask(context);
                        return;
                    }
                    // Stops a pending load so its onPostExecute cannot touch the view after
                    // leaving.
                    if (mInitTask != null) {
                        mInitTask.cancel(true);
                    }

                    PALog.i(TAG, "go out of minus screen");
                    if (mAssistHolderView.isShowNavigationBar() || !isAgreeProtocolAndPolicy || mAssistHolderView.isShowLoadingView()) {
                        //to keep status bar dark under the night mode
                        if (mIsStatusBarDark && isNightTheme(context)) {
                            StatusBarUtil.setStatusBarDark(AssistantApplication.getInstance(context).getActivity().getWindow());
                        }
                        if (!mIsStatusBarDark && !isNightTheme(context)) {
                            StatusBarUtil.setStatusBarLight(AssistantApplication.getInstance(context).getActivity().getWindow());
                        }
                    }
                    if (GuidingManager.getInstance().isGuiding()) {
                        GuidingManager.getInstance().endGuiding();
                    }
                    // Leaving asks the provider for check_update with false; AssistInitTask asks
                    // with true after agreement.
                    Bundle checkUpdateBundle = new Bundle();
                    checkUpdateBundle.putBoolean("is_check_update", false);
                    PreScreenProviderUtils.call(context, "check_update", null, checkUpdateBundle);

                    mAssistHolderView.onLeaveMinus();
                    mAssistHolderView.setFocusableInTouchMode(false);
                    mAssistHolderView.clearFocus();

                    mIsInMinusScreen = false;
                    //For dau log
                    PreferenceUtils.updateExitTime(mApp.getAppContext());
                    JunkLogUtil.homeExit(context, getQuickStart().size(), mAssistHolderView.getChannel());

                    TencentReportUtils.enterPrescreenHome(context);
                } else {
                    // Both branches test for a non-null bundle, so the bundle used on the next
                    // line is never null. Only the presence of isFromLaunch counts, not its value.
                    if ((bundle != null && bundle.containsKey("isFromSetting") && intent.getBooleanExtra("isFromSetting", false)) ||
                            (bundle != null && bundle.containsKey("isFromBackup") && intent.getBooleanExtra("isFromBackup", false))) {
                        if (bundle.containsKey("isFromLaunch")) {
                            mLaunchRefresh = true;
                        }
                        //refresh minusScreen after a settings or backup change
                        reLoadMinusScreen();
                        return;
                    }
                    // Entering needs the status-bar extra; an update with neither this nor a
                    // settings or backup flag does nothing.
                    if (bundle != null && bundle.containsKey("hasLightBgForStatusBar")) {
                        //进入负一屏页面
                        mIsInMinusScreen = true;
                        updateAgreeProtocolAndPolicy(context);
                        initAssistantTask(context);

                        mAssistHolderView.setFocusableInTouchMode(true);
                        mAssistHolderView.requestFocus();

                        PALog.i(TAG, "into minus screen isStatusBarDark:" + mIsStatusBarDark + "---mLightBgForClock=" + mLightBgForClock);
                        mAssistHolderView.setIsStatusBarDark(mIsStatusBarDark);
                        queryCurrentSearchEngine(context);
                    }
                }
            } else if (TextUtils.equals(Intent.ACTION_USER_UNLOCKED, action)) {
                initAssistantTask(context);
            }
        }
    };

    /**
     * Holds the receiver given to the latest startActivityForResult; a later call replaces it.
     */
    private volatile ActivityResultReceiver mCurrentReceiver = null;
    private BroadcastReceiver mMinusScreenViewOnResumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Log.v(TAG, "mMinusScreenViewOnResumeReceiver, action:" + action + " " + AssistHolderController.this);
                if (MINUS_SCREEN_ONRESUME.equals(action)) {
                    // Results are forwarded only when the extras carry a requestCode and a
                    // receiver is stored; the focus and refresh steps run either way.
                    if (intent.getExtras() != null && intent.getExtras().containsKey("requestCode") && mCurrentReceiver != null) {
                        mCurrentReceiver.onResult(intent.getExtras());
                    }
                    mAssistHolderView.setFocusableInTouchMode(true);
                    mAssistHolderView.requestFocus();
                    mAssistHolderView.onResumeRefresh();
                    queryCurrentSearchEngine(context);
                }
            } catch (Exception e) {
                PALog.e(TAG, " onReceive " + e.getMessage());
            }
        }
    };

    private BroadcastReceiver mClearDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                Log.v(TAG, "mClearDataReceiver, action:" + action);
                if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                    Uri data = intent.getData();
                    if (data != null) {
                        String packageName = data.getSchemeSpecificPart();
                        Log.d(TAG, "AssistHolderController -> onReceive: packageName=" + packageName);
                        // Data cleared for that package resets agreement to false, the channel
                        // refresh time to 0 and the guide layer status to true, then scrolls to
                        // the top and reloads as on a first load.
                        if (PACKAGE_PERSONALASSISTANT.equals(packageName)) {
                            PreferenceUtils.agreeProtocolAndPolicy(context, false);
                            PreferenceUtils.updateRefreshChannelTime(context, 0L);
                            PreferenceUtils.saveQuickStartGuidingLayerStatus(context, true);
                            QuickStartExpandManager.clear();
                            mAssistHolderView.moveToTop();
                            isFirstLoadData = true;
                            updateAgreeProtocolAndPolicy(context);
                            initAssistantTask(context);
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver mShortcutUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "ShortcutUpdateReceiver, action:" + action);
            if ("jui.intent.action.SHORTCUT_UPDATE".equals(action)) {
                updateQuickStart(context);
            }
        }
    };

    private BroadcastReceiver mUpdateSingleItemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "UpdateSingleItemReceiver, action:" + action);
            if ("com.settings.updateSingleReceiver".equals(action)) {
                // Uses the same provider call as AssistInitTask. A null bundle or list leaves the
                // current switches and view as they are.
                Bundle bundle = PreScreenProviderUtils.call(context, "query_card_state", null, null);
                if (bundle != null) {
                    ArrayList<String> arrayList = bundle.getStringArrayList("ex_card_switch_state");
                    if (arrayList != null) {
                        if (mSwitchMap != null) {
                            mSwitchMap.clear();
                        }
                        mSwitchMap.addAll(arrayList);
                        mAssistHolderView.initListViewHeight(mSwitchMap);
                        mAssistHolderView.updateViewSwitch();
                    }
                }
            }
        }
    };

    private BroadcastReceiver mHomeWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive111: action=" + action);
            // Every close-system-dialogs broadcast counts, whatever its reason extra, but only
            // while inside does it call onLeaveMinus.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(KEY_HOME_REASON);
                Log.d(TAG, "onReceive111: reason=" + reason + "----mIsInMinusScreen=" + mIsInMinusScreen);
                if (mIsInMinusScreen) {
                    //按Home键回调
                    mAssistHolderView.onLeaveMinus();
                }
            }
        }
    };

    /**
     * Bound to the main looper so the worker thread in updateQuickStart can hand its list to the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_QUICK_START_COMPLETE:
                    // A null payload is ignored, leaving the previous list shown.
                    if (msg.obj != null) {
                        ArrayList<QuickStart> shortcuts = (ArrayList<QuickStart>) msg.obj;
                        mQuickStartList.clear();
                        mQuickStartList.addAll(shortcuts);
                        mAssistHolderView.updateQuickStartView(mQuickStartList);
                    }
                    break;
            }
        }
    };

    /**
     * Loads on a background thread and applies the results on the UI thread; initAssistantTask
     * cancels any older run before starting a new one.
     */
    private class AssistInitTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private ArrayList<QuickStart> quickStartList;
        private Bundle switchBundle;

        public AssistInitTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            //fetch and save the token when none is stored
            if (TextUtils.isEmpty(PreferenceUtils.getToken(context))) {
                Bundle bundle = PreScreenProviderUtils.call(context, "query_token_info", null, null);
                if (bundle != null) {
                    mNewsToken = bundle.getString("news_token");
                    mTokenExpirationTime = bundle.getLong("news_token_expiration_time");
                    PreferenceUtils.saveTokenKey(context, mNewsToken);
                    PreferenceUtils.saveTokenDueTimeStamp(context, mTokenExpirationTime);
                }
            }

            // Gathers all results before onPostExecute so the UI-thread step only copies fields.
            switchBundle = PreScreenProviderUtils.call(context, "query_card_state", null, null);
            quickStartList = queryQuickStart(context);
            // Overwrites a static shared filter on every run.
            ConstantUtils.DESKTOP_APP_FILTER = AppManagerUtils.getDesktopPkgListByCurrentUser(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d(TAG, "onPostExecute: ");
            if (switchBundle != null) {
                ArrayList<String> arrayList = switchBundle.getStringArrayList("ex_card_switch_state");
                if (arrayList != null) {
                    if (mSwitchMap != null) {
                        mSwitchMap.clear();
                    }
                    mSwitchMap.addAll(arrayList);
                    // Sizes the list once per reset, while later runs only refresh the switch set.
                    if (isFirstLoadData) {
                        mAssistHolderView.initListViewHeight(mSwitchMap);
                        isFirstLoadData = false;
                    }
                }
                // Seeds the agreement preference from the provider only when none is stored, then
                // shows or hides the policy view to match.
                if (!PreferenceUtils.isContiansKey(context, "agree_protocol")) {
                    isAgreeProtocolAndPolicy = switchBundle.getBoolean("ex_agree_protocol_and_policy", false);
                    PreferenceUtils.agreeProtocolAndPolicy(context, isAgreeProtocolAndPolicy);
                    updateAgreeProtocolAndPolicy(context);
                }
            }
            // The view is updated even when no list came back, and then shows the previous
            // contents.
            if (quickStartList != null) {
                mQuickStartList.clear();
                mQuickStartList.addAll(quickStartList);
            }
            mAssistHolderView.updateQuickStartView(mQuickStartList);

            // Before agreement, no update check or view refresh is issued.
            if (isAgreeProtocolAndPolicy) {
                Bundle checkUpdateBundle = new Bundle();
                checkUpdateBundle.putBoolean("is_check_update", true);
                PreScreenProviderUtils.call(context, "check_update", null, checkUpdateBundle);
                mAssistHolderView.refreshViews();
            }
            //For dau log
            JunkLogUtil.homeEnter(context);

            // The loading view is hidden when a navigation bar shows or agreement is missing; the
            // status bar is then set only while inside.
            if (mAssistHolderView.isShowNavigationBar() || !isAgreeProtocolAndPolicy) {
                mAssistHolderView.hideLoadingView("isAgreeProtocolAndPolicy");
                if (mIsInMinusScreen) {
                    if (mIsStatusBarDark && isNightTheme(context)) {
                        StatusBarUtil.setStatusBarLight(AssistantApplication.getInstance(context).getActivity().getWindow());
                    }
                    if (!mIsStatusBarDark && !isNightTheme(context)) {
                        StatusBarUtil.setStatusBarDark(AssistantApplication.getInstance(context).getActivity().getWindow());
                    }
                }
            }
        }
    }

    /**
     * Callback for startActivityForResult; it receives the extras of the resume broadcast that
     * carries a requestCode.
     */
    public interface ActivityResultReceiver {
        void onResult(Bundle bundle);
    }

    private static final String MINUS_SCREEN_UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE";
    private static final String MINUS_SCREEN_ONRESUME = "miui.intent.action.MINUS_SCREEN_ONRESUME";
    private static final int WHAT_SEARCH_ENGINE_COMPLETE = 0x01;
    private static final int WHAT_QUICK_START_COMPLETE = 0x02;
    /**
     * 0x2711 is 10001. The value only marks the throttle message in getVirtualKeyHeight, and
     * handleMessage has no case for it.
     */
    private static final int WHAT_GET_NAVIGATION_BAR_HEIGHT = 0x2711;

    /**
     * The receiver is stored before launching, so it stays set even when the launch throws. The
     * result comes back through the resume broadcast, not through a method here.
     */
    public void startActivityForResult(Intent intent, int requestCode, Bundle bundle, ActivityResultReceiver receiver) {
        try {
            Log.v(TAG, "startActivityForResult, requestCode:" + requestCode + " " + this);
            mCurrentReceiver = receiver;
            mApp.getActivity().startActivityForResult(intent, requestCode, bundle);
        } catch (Exception e) {
            PALog.e(TAG, " startActivityForResult " + e.getMessage());
        }
    }

    private LauncherApps.Callback mLauncherAppsCallback = new LauncherApps.Callback() {
        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            Log.v(TAG, "mLauncherAppsCallback  packageName = " + packageName + ", BroadcastReceiver:" + this.hashCode() + ", AssistHolderController:" + AssistHolderController.this.hashCode());
            // A change to that package ends this whole process; the other callbacks are empty, so
            // adds, removals and availability changes are ignored.
            if (PACKAGE_PERSONALASSISTANT.equals(packageName)) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user,
                                        boolean replacing) {
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames,
                                          UserHandle user, boolean replacing) {
        }
    };
}
