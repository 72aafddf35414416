/*
 * Launches quick-start entries and keeps their show, hide, frequent and tools lists, read from
 * QuickStartRepository, in memory for the UI. start() picks one route per entry: contact entries
 * go to ContactManager's call dialog, and missing apps get a download dialog. Apps found in more
 * than one counted user get a chooser, entries with an intent URI go through TransmissionProvider,
 * and entries without one are matched against the built-in tool keys. The one shared instance
 * comes from getDefault(), which needs initContext() to have run first. Lists are filled either by
 * refresh(), which reads in the background, swaps them on the main thread and notifies
 * UpdateListeners, or by the getters, which block on the disk IO executor.
 */
package com.mivarex.prescreen.quickstart;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BSDualAppChooseAdapter;
import com.mivarex.prescreen.contacts.LetterTileDrawable;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.model.DualAppModel;
import com.mivarex.prescreen.util.BitmapUtils;
import com.mivarex.prescreen.util.CleanMemoryManager;
import com.mivarex.prescreen.util.LogUtils;
import com.mivarex.prescreen.util.PowerManagerReflect;
import com.mivarex.prescreen.util.ResourceUtils;
import com.mivarex.prescreen.util.Singleton;
import com.mivarex.prescreen.util.TransmissionProvider;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.WindowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class QuickStartManager {
    private static final String TAG = QuickStartManager.class.getSimpleName();
    /**
     * Set once by initContext() and used for every system service, dialog, query and launch here;
     * the constructor throws while it is still null.
     */
    private static Context sContext;

    /**
     * Resolver that getContactInfo() uses to query phone rows.
     */
    private ContentResolver mCr;

    public static final String QUICK_START_TYPE_QS = "qs";
    public static final String QUICK_START_TYPE_CONTACTS = "contacts";
    public static final String QUICK_START_TYPE_TOOLS = "tools";
    public static final String QUICK_START_APP_PACKAGE_NAME = "package_name";
    //quic start control status: 0: hide; 1: show
    public static final int QUICK_START_HIDE = 0;
    public static final int QUICK_START_SHOW = 1;
    //quick start control maximum number
    public static final int QUICK_START_MAX_COUNT = 10;
    public static final int QUICK_START_MIN_COUNT = 1;
    public static final String QUICK_START_TYPE_QUICK_PAY = "quick_pay";
    public static final String QUICK_START_QS_TENCENT_TIMELINE = "tencent_mm_timeline";
    public static final String QUICK_START_QS_TENCENT_MM_SCAN = "tencent_mm_scan";
    public static final String QUICK_START_QS_TENCENT_MM_QRCODE = "tencent_mm_qrcode";
    public static final String QUICK_START_TYPE_QUICK_SCAN = "quick_scan";
    public static final String QUICK_START_QS_ALIPAY_QRCODE = "alipay_qrcode";
    public static final String QUICK_START_QS_ALIPAY_SCAN = "alipay_scan";
    public static final String QUICK_START_TYPE_QUICK_CAR = "quick_car";
    public static final String QUICK_START_QS_TENCENT_CARD = "tencent_card_qrcode";
    public static final String QUICK_START_QS_ALIPAY_CARD = "alipay_card_qrcode";
    public static final String QUICK_START_QS_NEW_CONTACTS = "new_contacts";
    public static final String QUICK_START_QS_NEW_NOTE = "new_note";
    public static final String SCREEN_RECORDER_PACKAGE_NAME = "com.miui.screenrecorder";
    public static final String SCREEN_RECORDER_CLASS_NAME = "com.miui.screenrecorder.service.RecorderService";
    public static final String BSAMAGENT_PACKAGE_NAME       = "com.mivarex.bsamagent";
    public static final String BSAMAGENT_CLASS_NAME         = "com.mivarex.bsamagent.AppMainActivity";
    public static final String PERFORMANCE_MASTER_PACKAGE_NAME = "com.mivarex.performancemaster";
    public static final String PERFORMANCE_MASTER_CLASS_NAME = "com.mivarex.performancemaster.module.home.HomeActivity";
    public static final String QUICK_START_TOOLS_SCREEN_RECORDER = "screen_recorder";
    public static final String QUICK_START_TOOLS_LOCK_SCREEN = "lock_screen";
    public static final String QUICK_START_TOOLS_CLEAR_RAM = "clear_ram";
    public static final String QUICK_START_TOOLS_BSAMAGENT = "bsamagent";
    public static final String QUICK_START_TOOLS_PERFORMANCE = "performance";
    //marker in package names of inner apps, which are never offered for download
    private static final String QUICK_START_INNER_APP          = "xxx";
    private static final String TENCENT_MAIN_CLASS = "com.tencent.mm.ui.LauncherUI";
    private static final String PACKAGENAME_TENCENT = "com.tencent.mm";
    private static final String PACKAGENAME_ALIPAY_CAR = "alipay_car_code";
    private static final String ALIPAY_CAR_PACKAGE_NAME = "com.eg.android.AlipayGphone";
    private static final String ALIPAY_CAR_CLASS_NAME = "com.alipay.android.phone.wallet.aptrip.ui.ApTripActivity";

    /**
     * User id that isDualAppOpen() counts as a second copy of an app, alongside the current user.
     */
    public static final int XSPACE_USER_ID = 999;

    /**
     * Each list below is refilled in place with clear() then addAll() and never replaced, so a
     * reference returned by a getter or passed to a listener shows later refills. Show, hide and
     * tools are written by refresh() and by their lazy getters; the two frequent lists are written
     * only by their getters.
     */
    private List<QuickStart> mShowQsList  = new ArrayList<>();
    private List<QuickStart> mHideQsList  = new ArrayList<>();
    private List<QuickStart> mFrequentlyShowQsList = new ArrayList<>();
    private List<QuickStart> mFrequentlyHideQsList = new ArrayList<>();
    private List<QuickStart> mToolsQsList = new ArrayList<>();
    private List<UpdateListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Kept so isDialogShowing() and dismissDialog() can reach the chooser and download dialogs;
     * showing a new one replaces the reference.
     */
    private WindowDialog mDualAppChooseDialog;
    private WindowDialog mDownloadAppDialog;

    private UserManager mUserManager;
    private LauncherApps mLauncherApps;
    //add for dual app
    private List<DualAppModel> mDualAppModels;
    //cache for contact info support
    // Filled on the disk IO thread by refresh() and on the UI thread by the adapters.
    private Map<String,ContactManager.ContactInfo> mCacheContacts = Collections.synchronizedMap(new HashMap<String,ContactManager.ContactInfo>());

    /**
     * Created on first use by startTencentMM() on the main looper and reused for every later
     * delayed launch.
     */
    private Handler mTencentHandler;

    /**
     * Throws IllegalStateException unless initContext() ran first; the shared instance is built
     * through gDefault's create(), so the context must be set before the first getDefault().
     */
    public QuickStartManager(){
        if (sContext != null){
            mCr = sContext.getContentResolver();
            mUserManager = (UserManager) sContext.getSystemService(Context.USER_SERVICE);
            mLauncherApps = (LauncherApps) sContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        }else {
            throw new IllegalStateException("Error: context is null");
        }
    }

    /**
     * Receives the current show list after refresh() swaps it on the main thread, or whenever
     * notifyListener() is called directly.
     */
    public interface UpdateListener{
        public void onUpdate(List<QuickStart> showList);
    }

    /**
     * Only the first non-null context is kept; later calls, even with a different context, are
     * ignored. Passing null leaves sContext null, so a later call can still set it.
     */
    public static void initContext(Context mcontext){
        if (sContext == null){
            sContext = mcontext;
        }
    }

    /**
     * Holds the shared instance returned by getDefault(); create() is where the constructor, and
     * so its context check, runs.
     */
    private static final Singleton<QuickStartManager> gDefault = new Singleton<QuickStartManager>() {
        @Override
        protected QuickStartManager create() {
            return new QuickStartManager();
        }
    };

    public static QuickStartManager getDefault() {
        return gDefault.get();
    }

    /**
     * Checks run in a fixed order and the first match returns: contact entry, missing non-inner
     * package, dual app, intent present, tool key. Example: an entry whose realPackageName is not
     * installed and lacks the inner marker shows the download dialog even if it also has an
     * intent.
     */
    public void start(QuickStart quickStart){
        if (quickStart == null) {
            LogUtils.w(TAG, "quick start was NULL");
            return;
        }

        // For contact entries the intent field holds the contact id string; getContactInfo()
        // queries CONTACT_ID with the same value.
        if (QUICK_START_TYPE_CONTACTS.equals(quickStart.type)){
            ContactManager.getDefault(sContext).showCallDialog(quickStart.intent);
            return;
        }else {
            String pkgName = quickStart.realPackageName;
            //show download view for non-exist app excluding inner app
            if (pkgName != null) {
                // Package names containing QUICK_START_INNER_APP skip the install check, so they
                // never reach the download dialog from here.
                if (!pkgName.contains(QUICK_START_INNER_APP)){
                    LogUtils.d(TAG,"pakcage name = "+pkgName+" , was not inner app");
                    if (!Utils.isPackageExisted(sContext, pkgName)){
                        showDownload(sContext,pkgName,quickStart.subTitle);
                        return;
                    }
                }
            }
            //add for dual app support
            if (quickStart.realPackageName != null && !TextUtils.isEmpty(quickStart.realPackageName)
                    && isDualAppOpen(quickStart.realPackageName)){
                showDualAppChooseDialog(quickStart);
                return;
            }
            //launch 3party app
            if (quickStart.intent != null) {
                Bundle bundle = new Bundle();
                bundle.putString(QUICK_START_APP_PACKAGE_NAME, quickStart.realPackageName);
                startActivity(quickStart, bundle, android.os.Process.myUserHandle());
            } else {
                //start system app
                switch (quickStart.packageName) {
                    case QUICK_START_TOOLS_SCREEN_RECORDER:
                        // The recorder goes through the same install check as apps, then is
                        // started as a service by explicit component.
                        if (!Utils.isPackageExisted(sContext, SCREEN_RECORDER_PACKAGE_NAME)) {
                            showDownload(sContext, SCREEN_RECORDER_PACKAGE_NAME, quickStart.subTitle);
                            return;

                        }
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(SCREEN_RECORDER_PACKAGE_NAME,
                                SCREEN_RECORDER_CLASS_NAME));
                        sContext.startService(intent);
                        break;
                    case QUICK_START_TOOLS_LOCK_SCREEN:
                        PowerManager pm = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
                        // The event time passed is one millisecond before now, read from the
                        // uptime clock.
                        PowerManagerReflect.goToSleep(pm, SystemClock.uptimeMillis() - 1);
                        break;
                    case QUICK_START_TOOLS_CLEAR_RAM:
                        try {
                            // Binding failures are only logged, so in that case the tap has no
                            // visible effect.
                            CleanMemoryManager.getInstance().bindService(sContext, null);
                        } catch (Exception e) {
                            LogUtils.d(TAG, "start phonemanager exception = " + e);
                        }
                        break;

                    case QUICK_START_TOOLS_PERFORMANCE:
                        Intent performanceIntent = new Intent();
                        performanceIntent.setPackage(PERFORMANCE_MASTER_PACKAGE_NAME);
                        performanceIntent.setClassName(PERFORMANCE_MASTER_PACKAGE_NAME,
                                PERFORMANCE_MASTER_CLASS_NAME);
                        // CLEAR_TASK together with NEW_TASK starts the home activity on a fresh
                        // task, dropping any activities already in that task.
                        performanceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        sContext.startActivity(performanceIntent);
                        break;
                    case QUICK_START_TOOLS_BSAMAGENT:
                        PackageManager pm2 = sContext.getPackageManager();

                        try {
                            // Throws NameNotFoundException when the package is absent; that is
                            // caught below, so no dialog or launch follows in that case.
                            PackageInfo info = pm2.getPackageInfo(BSAMAGENT_PACKAGE_NAME, PackageManager.GET_META_DATA);
                            int versionCode = info.versionCode;
                            // Version codes of 10050 and up get the launch, sent through
                            // TransmissionProvider under the bsamagent tool key; lower ones get
                            // the update dialog instead.
                            if (versionCode >= 10050) {
                                Intent bsamagentIntent = new Intent();
                                bsamagentIntent.setPackage(BSAMAGENT_PACKAGE_NAME);
                                bsamagentIntent.setClassName(BSAMAGENT_PACKAGE_NAME, BSAMAGENT_CLASS_NAME);
                                bsamagentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                TransmissionProvider.getInstance(sContext)
                                        .invokeService(quickStart.packageName,null,
                                                android.os.Process.myUserHandle()
                                                ,bsamagentIntent.toUri(0));
                            } else {
                                //show update dialog
                                showUpdateBsamagentDialog();
                            }
                            // Reached in both branches, after either the launch or the update
                            // dialog.
                            Log.d(TAG, "QuickStartManager -> start: info=" + info.versionName + "---code=" + info.versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "QuickStartManager -> start: Exception=" + e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dialogs open on the launcher's Activity. The overlay's window has none: there they take the
     * context the page was made with, as the overlay's own dialogs do.
     */
    static Context dialogContext(Context context) {
        AssistantApplication app = AssistantApplication.getInstance(context);
        return app.getActivity() != null ? app.getActivity() : app.getAppContext();
    }

    /**
     * Expects mDualAppModels to be the list just built by isDualAppOpen(). The adapter shows it,
     * and the clicked position indexes into it, so rows and models must stay in the same order.
     * The chosen model's user handle is used for the launch.
     */
    private void showDualAppChooseDialog(final QuickStart quickStart){
        BSDualAppChooseAdapter adapter = new BSDualAppChooseAdapter(sContext,mDualAppModels);
        mDualAppChooseDialog = new WindowDialog(dialogContext(sContext))
                .setTitle(sContext.getString(R.string.dualapp_dialog_title))
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DualAppModel model = mDualAppModels.get(which);
                        startActivity(quickStart,null,model.getUserHandle());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        mDualAppChooseDialog.show();
    }

    /**
     * Unlike the chooser and download dialogs, this one is not stored, so isDialogShowing() and
     * dismissDialog() do not see it.
     */
    private void showUpdateBsamagentDialog() {
        WindowDialog windowDialog = new WindowDialog(dialogContext(sContext))
                .setTitle(R.string.update_bsamagent_dialog_title)
                .setMessage(R.string.update_bsamagent_dialog_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK sends a VIEW intent with this fixed data URI through
                        // TransmissionProvider under the bsamagent tool key, for the current user;
                        // cancel just closes.
                        String action = "android.intent.action.VIEW";
                        String data = "bsgc://view_game_act?p=com.mivarex.bsamagent&from=gamerassistant&subFrom=quick&autoinstall=true";
                        Intent intent = new Intent(action);
                        intent.setData(Uri.parse(data));
                        TransmissionProvider.getInstance(sContext)
                                .invokeService(QUICK_START_TOOLS_BSAMAGENT
                                        ,null,android.os.Process.myUserHandle(),intent.toUri(0));
                    }
                }).setNegativeButton(android.R.string.cancel, null);
        windowDialog.show();
    }

    /**
     * Sends every app launch through TransmissionProvider.invokeService with the entry's
     * packageName, the bundle, the user and an intent URI string. The first special case matches
     * on realPackageName and hands off to startTencentMM(). The second matches packageName as a
     * key and sends a fixed component, ignoring the entry's own intent. All others pass
     * quickStart.intent unchanged, and a null entry does nothing.
     */
    private void startActivity(QuickStart quickStart,Bundle bundle,UserHandle userHandle){
        if (quickStart != null){
            if (PACKAGENAME_TENCENT.equals(quickStart.realPackageName)){
                startTencentMM(quickStart,bundle,userHandle);
            }else if (PACKAGENAME_ALIPAY_CAR.equals(quickStart.packageName)){
                Intent carIntent = new Intent();
                carIntent.setClassName(ALIPAY_CAR_PACKAGE_NAME,ALIPAY_CAR_CLASS_NAME);
                TransmissionProvider.getInstance(sContext)
                        .invokeService(quickStart.packageName,bundle,userHandle,carIntent.toUri(0));
            }else {
                TransmissionProvider.getInstance(sContext)
                        .invokeService(quickStart.packageName,bundle,userHandle,quickStart.intent);
            }
        }
    }

    /**
     * Reads the user id through getIdentifier by reflection; any reflection failure is logged and
     * yields 0.
     */
    private int getUserIdByUserHandle(UserHandle userHandle){
        int result = 0;
        try {
            Method method = userHandle.getClass().getDeclaredMethod("getIdentifier");
            method.setAccessible(true);
            result = (int) method.invoke(userHandle);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void startActivityAsUser(Intent intent, UserHandle userHandle){
        try {
            Class<?> cls = Class.forName("android.content.Context");
            Method method = cls.getDeclaredMethod("startActivityAsUser",Intent.class, UserHandle.class);
            method.setAccessible(true);
            method.invoke(sContext,intent,userHandle);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    private boolean isLaunchedActivity(Context context,String pkgName,int userId){
        ActivityManager activityMgr = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            Method method = activityMgr.getClass().getDeclaredMethod("getService");
            method.setAccessible(true);
            Object mService = method.invoke(activityMgr);
            Method method2 = mService.getClass().
                    getDeclaredMethod("getRecentTasks",int.class,int.class,int.class);
            method2.setAccessible(true);
            Object slice = method2.invoke(mService,20,0,userId);
            Method method3 = slice.getClass().getDeclaredMethod("getList");
            method3.setAccessible(true);
            List<ActivityManager.RecentTaskInfo> list = (List<ActivityManager.RecentTaskInfo>)method3.invoke(slice);
            for (ActivityManager.RecentTaskInfo info : list){
                if (info != null && info.topActivity != null && pkgName.equals(info.topActivity.getPackageName())){
                    Field filed = info.getClass().getSuperclass().getDeclaredField("userId");
                    filed.setAccessible(true);
                    if ((int) filed.get(info) == userId){
                        return true;
                    }
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Launches in two steps with the same packageName, bundle and user: first the app's main
     * activity, then 100 ms later the entry's own intent. Both steps use NEW_TASK and CLEAR_TOP.
     * If the entry's URI cannot be parsed, only the first step happens.
     */
    private void startTencentMM(final QuickStart quickStart,final Bundle bundle,final UserHandle userHandle){
        Intent tencentIntent = new Intent();
        tencentIntent.setClassName(PACKAGENAME_TENCENT,TENCENT_MAIN_CLASS);
        tencentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TransmissionProvider.getInstance(sContext)
                .invokeService(quickStart.packageName
                        ,bundle
                        ,userHandle,tencentIntent.toUri(0));
        // The delayed step always runs on the main thread, whichever thread called this.
        if (mTencentHandler == null){
            mTencentHandler = new Handler(Looper.getMainLooper());
        }
        mTencentHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The entry's URI is parsed back into an Intent so the flags can be added,
                    // then turned into a URI again for invokeService.
                    Intent appIntent = Intent.parseUri(quickStart.intent,0)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    TransmissionProvider.getInstance(sContext)
                            .invokeService(quickStart.packageName
                                    ,bundle
                                    ,userHandle,appIntent.toUri(0));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        },100);
    }

    /**
     * Rebuilds mDualAppModels on every call, even when it returns false. For each profile that has
     * a launcher activity for pkgName, a model is added if the user id equals the current user's
     * or XSPACE_USER_ID; other ids are skipped. Returns true only when more than one model was
     * added. Example: the app in user 0 (current) and user 999 gives count 2, so true; user 0 and
     * a profile with id 10 gives count 1, so false.
     */
    private boolean isDualAppOpen(String pkgName){
        boolean result = false;
        mDualAppModels = new ArrayList<>();
        int count = 0;
        List<UserHandle> userHandles = mUserManager.getUserProfiles();
        for (UserHandle userHandle : userHandles){
            List<LauncherActivityInfo> infos = mLauncherApps.getActivityList(pkgName,userHandle);
            if (infos == null || infos.size() == 0){
                continue;
            }
            // Only the first launcher activity of each profile supplies the label and badged icon.
            LauncherActivityInfo info = infos.get(0);
            int userId = getUserIdByUserHandle(userHandle);
            // Both ids come from getUserIdByUserHandle(); if reflection fails, both are 0 and
            // every profile with the app lands in this branch.
            if (userId == getUserIdByUserHandle(android.os.Process.myUserHandle())){
                DualAppModel model = new DualAppModel(info.getLabel().toString(),
                        info.getBadgedIcon(0),userHandle,userId);
                mDualAppModels.add(model);
                count++;
            }else if (userId == XSPACE_USER_ID){ //app copy in the second space user
                // The copy's label wraps the app label in R.string.dualapp_dialog_duplicate, so
                // the two chooser rows differ.
                DualAppModel model = new DualAppModel(sContext.getString(R.string.dualapp_dialog_duplicate,
                        info.getLabel().toString()), info.getBadgedIcon(0),userHandle,userId);
                mDualAppModels.add(model);
                count++;
            }
        }
        if (count > 1){
            result = true;
        }
        return result;
    }

    /**
     * Reads on the disk IO executor. The shared lists, which the UI thread reads and its adapters
     * hold, are refilled on the UI thread, where listeners are notified before the hide and tools
     * lists are refilled.
     */
    public void refresh(){
        TaskManager.getDefault().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Show entries of every type are read, while the hide and tools lists are filtered
                // by type.
                final List<QuickStart> showInfos = QuickStartRepository.
                        getDefault().getQuickStarts(QUICK_START_SHOW);
                // The cache is cleared before the loop so each contact entry is queried again;
                // getContactInfo() refills it for every contact it finds.
                mCacheContacts.clear();
                for (QuickStart quickStart : showInfos){
                    // Contact details are attached only to show-list entries; hide and tools
                    // entries get none.
                    if (QUICK_START_TYPE_CONTACTS.equals(quickStart.type)){
                        ContactManager.ContactInfo contactInfo = getContactInfo(quickStart);
                        quickStart.contactInfo = contactInfo;
                    }
                }
                //refreash hide list
                final List<QuickStart> hideInfos = QuickStartRepository.
                        getDefault().getQuickStartsByType(QUICK_START_TYPE_QS,QUICK_START_HIDE);
                //refresh tools list
                final List<QuickStart> toolsInfos = QuickStartRepository.
                        getDefault().getQuickStartsByType(QUICK_START_TYPE_TOOLS,QUICK_START_HIDE);
                TaskManager.getDefault().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Lists are refilled in place, so references already handed out by the
                        // getters see the new contents.
                        mShowQsList.clear();
                        mShowQsList.addAll(showInfos);
                        notifyListener(mShowQsList);
                        mHideQsList.clear();
                        mHideQsList.addAll(hideInfos);
                        mToolsQsList.clear();
                        mToolsQsList.addAll(toolsInfos);
                    }
                });
            }
        });
    }

    /**
     * Checks the cache by packageName first, then queries phone rows whose CONTACT_ID equals the
     * entry's intent string. A result is cached only when a row is found. With no row, or on any
     * exception, a fresh ContactInfo, possibly partly filled, is returned uncached, so the next
     * call queries again.
     */
    public ContactManager.ContactInfo getContactInfo(QuickStart quickStart){
        ContactManager.ContactInfo cacheContactInfo = null;
        if (mCacheContacts != null){
            cacheContactInfo = mCacheContacts.get(quickStart.packageName);
        }
        if (cacheContactInfo != null){
            return cacheContactInfo;
        }
        ContactManager.ContactInfo contactInfo = new ContactManager.ContactInfo();
        Cursor cursor = null;
        List<String> numbers = new ArrayList<>();
        try {
            cursor = mCr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,ContactsContract.
                            CommonDataKinds.Phone.DISPLAY_NAME
                            , ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.
                            CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,ContactsContract.
                            CommonDataKinds.Phone.LOOKUP_KEY}
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?"
                    , new String[]{quickStart.intent}, null);
            if (cursor != null){
                // Only the first phone row is read, so number holds at most one entry even for a
                // contact with several numbers.
                if (cursor.getCount() > 0 && cursor.moveToFirst()){
                    // parseInt throws for a non-numeric intent; the catch below then returns the
                    // info as filled so far.
                    contactInfo.contactId = Integer.parseInt(quickStart.intent);
                    contactInfo.hasPhone = cursor.getInt(0);
                    contactInfo.displayName = cursor.getString(1);
                    // A number is added only when HAS_PHONE_NUMBER is positive; otherwise number
                    // stays an empty list.
                    if (contactInfo.hasPhone > 0){
                        String number = cursor.getString(2);
                        numbers.add(number);
                    }
                    //add for get contact icon
                    String urlString = cursor.getString(3);
                    // A thumbnail URI gives the photo. Without one, a letter tile is built from
                    // the display name and lookup key and drawn at 0.35 scale.
                    if (urlString != null){
                        Bitmap bitmap = BitmapUtils.getBitmapFromUri(sContext ,Uri.parse(urlString));
                        Drawable drawable = BitmapUtils.bitmap2Drawable(sContext,bitmap);
                        contactInfo.drawable = drawable;
                    }else {
                        String lookupKey = cursor.getString(4);
                        LetterTileDrawable lt = new LetterTileDrawable(sContext.getResources());
                        lt.setLetterAndColorFromContactDetails(contactInfo.displayName, lookupKey);
                        lt.setScale(0.35f);
                        contactInfo.drawable = lt;
                    }
                    contactInfo.number = numbers;
                    // Keyed by the entry's packageName, not by contact id; refresh() clears it.
                    mCacheContacts.put(quickStart.packageName,contactInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return contactInfo;
    }

    /**
     * Loads synchronously only while the list is empty: the caller waits for the disk IO executor,
     * which must be an ExecutorService for the cast to succeed. On interruption or failure the
     * list is returned unchanged. If the table has no show entries, the list stays empty and every
     * call queries again.
     */
    public List<QuickStart> getShowList(){
        if (mShowQsList.isEmpty()){
            try {
                FutureTask<List<QuickStart>> listFutureTask = new FutureTask<List<QuickStart>>(new Callable<List<QuickStart>>() {
                    @Override
                    public List<QuickStart> call() throws Exception {
                        return QuickStartRepository.getDefault().getQuickStarts(QUICK_START_SHOW);
                    }
                });
                ((ExecutorService) TaskManager.getDefault().diskIO()).submit(listFutureTask);
                List<QuickStart> result = listFutureTask.get();
                mShowQsList.clear();
                mShowQsList.addAll(result);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return mShowQsList;
    }

    /**
     * No caching: every call blocks while rows of the given type with show status are read. The
     * same shared list is refilled each time, so a list returned earlier changes on every call.
     */
    public List<QuickStart> getFrequentlyShowQsList(final String type){
        try {
            FutureTask<List<QuickStart>> listFutureTask = new FutureTask<List<QuickStart>>(new Callable<List<QuickStart>>() {
                @Override
                public List<QuickStart> call() throws Exception {
                    return QuickStartRepository.getDefault().
                            getQuickStartsByType(type,QUICK_START_SHOW);
                }
            });
            ((ExecutorService) TaskManager.getDefault().diskIO()).submit(listFutureTask);
            List<QuickStart> result = listFutureTask.get();
            mFrequentlyShowQsList.clear();
            mFrequentlyShowQsList.addAll(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return mFrequentlyShowQsList;
    }

    /**
     * Same as getFrequentlyShowQsList() but for hide status, refilling its own shared list.
     */
    public List<QuickStart> getFrequentlyHideQsList(final String type){
        try {
            FutureTask<List<QuickStart>> listFutureTask = new FutureTask<List<QuickStart>>(new Callable<List<QuickStart>>() {
                @Override
                public List<QuickStart> call() throws Exception {
                    return QuickStartRepository.getDefault().
                            getQuickStartsByType(type,QUICK_START_HIDE);
                }
            });
            ((ExecutorService) TaskManager.getDefault().diskIO()).submit(listFutureTask);
            List<QuickStart> result = listFutureTask.get();
            mFrequentlyHideQsList.clear();
            mFrequentlyHideQsList.addAll(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return mFrequentlyHideQsList;
    }

    /**
     * Lazy load of qs entries with hide status, on the same terms as getShowList(); refresh()
     * writes the same list.
     */
    public List<QuickStart> getHideList(){
        if (mHideQsList.isEmpty()){
            try {
                FutureTask<List<QuickStart>> listFutureTask = new FutureTask<List<QuickStart>>(new Callable<List<QuickStart>>() {
                    @Override
                    public List<QuickStart> call() throws Exception {
                        return QuickStartRepository.getDefault()
                                .getQuickStartsByType(QUICK_START_TYPE_QS,QUICK_START_HIDE);
                    }
                });
                ((ExecutorService) TaskManager.getDefault().diskIO()).submit(listFutureTask);
                List<QuickStart> result = listFutureTask.get();
                mHideQsList.clear();
                mHideQsList.addAll(result);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return mHideQsList;
    }

    /**
     * Tools entries are stored with hide status, so that status is queried here; loading is lazy
     * on the same terms as getShowList().
     */
    public List<QuickStart> getToolsList(){
        if (mToolsQsList.isEmpty()){
            try {
                FutureTask<List<QuickStart>> listFutureTask = new FutureTask<List<QuickStart>>(new Callable<List<QuickStart>>() {
                    @Override
                    public List<QuickStart> call() throws Exception {
                        return QuickStartRepository.getDefault().
                                getQuickStartsByType(QUICK_START_TYPE_TOOLS,QUICK_START_HIDE);
                    }
                });
                ((ExecutorService) TaskManager.getDefault().diskIO()).submit(listFutureTask);
                List<QuickStart> result = listFutureTask.get();
                mToolsQsList.clear();
                mToolsQsList.addAll(result);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return mToolsQsList;
    }

    /**
     * appName is a string resource name, which ResourceUtils resolves to an id before it is
     * formatted into the download message. OK opens the market for pkgName through
     * Utils.startMarket, and both buttons dismiss. The dialog is stored so isDialogShowing() and
     * dismissDialog() cover it.
     */
    public void showDownload(final Context context ,final String pkgName,String appName){
        CharSequence sequence = context.getText(ResourceUtils
                .getStringId(context,appName));
        String title = sequence.toString();
        String fromMarket = String.format(context.getResources().
                getString(R.string.download_from_martket),title);
        mDownloadAppDialog = new WindowDialog(dialogContext(context))
                .setMessage(fromMarket).setPositiveButton(android.R.string.ok
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.startMarket(context, pkgName,13);
                       dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mDownloadAppDialog.show();
    }

    /**
     * Checks only the download and dual-app dialogs.
     */
    public boolean isDialogShowing(){
        if ((mDownloadAppDialog != null && mDownloadAppDialog.isShowing())
                || (mDualAppChooseDialog != null && mDualAppChooseDialog.isShowing())){
            return true;
        }
        return false;
    }

    /**
     * Closes through onSystemCloseDialogs rather than dismiss(). Only dialogs still showing are
     * touched, and both references are kept.
     */
    public void dismissDialog(){
        if (mDownloadAppDialog != null && mDownloadAppDialog.isShowing()){
            mDownloadAppDialog.onSystemCloseDialogs();
        }
        if (mDualAppChooseDialog != null && mDualAppChooseDialog.isShowing()){
            mDualAppChooseDialog.onSystemCloseDialogs();
        }
    }

    /**
     * Duplicates are allowed: a listener added twice gets each update twice, and one remove()
     * takes out one copy.
     */
    public void addListener(UpdateListener listener){
        mListeners.add(listener);
    }

    public void removeListener(UpdateListener listener){
        mListeners.remove(listener);
    }

    /**
     * Sends the current show list as it is, without reloading it.
     */
    public void notifyListener(){
        notifyListener(mShowQsList);
    }

    /**
     * Listeners run on the caller's thread, which is the UI thread when called from refresh().
     * Adding or removing a listener inside onUpdate takes effect from the next
     * notification.
     */
    protected void notifyListener(List<QuickStart> list){
        for (UpdateListener listener : mListeners){
            listener.onUpdate(list);
        }
    }
}
