/*
 * Checks a remote config endpoint for a newer app build, remembers the offered version in the
 * upgrade_version preferences, downloads it through DownloadService and installs it silently once
 * its signature matches the running app. checkAppVersion posts a request whose parsed reply goes
 * to saveCheckVersion, and CheckVersionListener hears whether the stored offer changed.
 * startDownload hands DownloadService a Messenger backed by a main-thread Handler, which relays
 * progress to OnDownloadListener and, on success, checks and installs the file. Install failures,
 * whether from a signature mismatch here or from InstallResultReceiver, end in apkInstallFail. The
 * single shared instance holds the busy flag, the listeners, the version being downloaded and the
 * context used for installing.
 */
package com.mivarex.prescreen.upgrade;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.net.okhttp.OkHttpCallBackUtil;
import com.mivarex.prescreen.net.okhttp.OkhttpUtil;
import com.mivarex.prescreen.services.DownloadService;
import com.mivarex.prescreen.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OTAManager {
    private static final String TAG = "OTAManager";
    private static OTAManager INSTANCE;
    private static final Object lockObj = new Object();
    /** The OTA config server; the system property prescreen.ota.url points runs at a local stand-in. */
    public static final String OTA_BASE_URL = "https://appcfg.vendor.example:8088";

    /**
     * Set just before the check request is posted and cleared in both onFailure and onResponse, so
     * a second checkAppVersion call while a request is in flight returns at once instead of
     * posting again.
     */
    private boolean isCheckingVersion = false;

    private CheckVersionListener mCheckVersionListener;
    private OnDownloadListener mOnDownloadListener;

    /**
     * The version last handed to DownloadService; cleared on pause, error and success, so
     * appDownloading reports true only while that download is live.
     */
    private Version mDownloadingVersion;

    /**
     * Application context saved by startDownload and reused by the download handler to install and
     * by apkInstallFail for the toast and notification; apkInstallFail falls back to the App
     * context when it is still null.
     */
    private Context mDownloadContext;


    private OTAManager() {
    }

    /**
     * Lazily creates the single instance, checking again inside the lock so two racing first calls
     * build only one.
     */
    public static OTAManager getInstance() {
        if (INSTANCE == null) {
            synchronized (lockObj) {
                if (INSTANCE == null) {
                    INSTANCE = new OTAManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns the stored latest version name only if it is newer than the fixed current name
     * 4.1.0, otherwise null. Example: stored 4.2.0 differs first in the second part, 2 against 1,
     * so it is returned; stored 4.1.0 compares equal, so the stored name is overwritten with an
     * empty string and null is returned.
     */
    public static String getLatestVersionName(Context context) {
        String curVersionName = "4.1.0";
        SharedPreferences sharedPreference = context.getSharedPreferences("upgrade_version", Context.MODE_PRIVATE);
        String target = sharedPreference.getString("latest_version", "");
        if (!TextUtils.isEmpty(target)) {
            int result = compareVersionName(target, curVersionName);
            if (result > 0) {
                return target;
            } else {
                // The key is kept with an empty value rather than removed, so getLatestVersion,
                // which tests only contains, still builds a Version afterwards with an empty name.
                sharedPreference.edit().putString("latest_version", "").commit();
            }
        }
        return null;
    }

    /** Compares dotted version names part by part as numbers, so 4.10.0 is newer than 4.9.0. */
    public static int compareVersionName(String a, String b) {
        // split takes a regex, so the dot is escaped; an empty string splits into one empty part,
        // which leadingNumber reads as 0.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing trailing parts count as 0, so 4.1 and 4.1.0 compare equal; the first unequal
        // part decides the result, which is always -1, 0 or 1.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Keeps the digits before the first non-digit of the trimmed part, so 3-beta gives 3, while
     * rc1 gives 0 because it starts with a letter.
     */
    private static int leadingNumber(String part) {
        String digits = part.trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Rebuilds the stored offer from the four keys saveCheckVersion writes, or returns null if
     * latest_version has never been stored; unlike getLatestVersionName it does not compare
     * against the current version.
     */
    public static Version getLatestVersion(Context context) {
        Version version = null;
        SharedPreferences sharedPreference = context.getSharedPreferences("upgrade_version", Context.MODE_PRIVATE);
        if (sharedPreference.contains("latest_version")) {
            version = new Version();
            version.versionName = sharedPreference.getString("latest_version", "");
            version.fileUrl = sharedPreference.getString("app_url", "");
            version.fileSize = sharedPreference.getLong("app_size", 0);
            version.description = sharedPreference.getString("upgrade_desc", "");
        }
        return version;
    }

    public void checkAppVersion(Context context) {
        checkAppVersion(context, false);
    }

    /**
     * isManual skips the once-a-day throttle and, in the callback, asks for onVersionNotFound when
     * nothing new is stored.
     */
    public void checkAppVersion(Context context, boolean isManual) {
        if (isCheckingVersion) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("upgrade_version", Context.MODE_PRIVATE);
        long lastCheckTime = sharedPreferences.getLong("last_check_version_time", 0);
        long curTimeMillis = System.currentTimeMillis();
        // A check runs when forced, when the clock now reads earlier than the stored time, or when
        // more than 86,400,000 ms (one day) has passed; with no stored time the default 0 makes
        // the gap huge, so the first check runs.
        if (isManual || (curTimeMillis < lastCheckTime) || ((curTimeMillis - lastCheckTime) > (1000 * 60 * 60 * 24))) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei(0);
            Map<String, String> header = new HashMap<String, String>();
            header.put("AppID", "APP_ID_PLACEHOLDER");
            header.put("Connection", "close");
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("keywords", "4.1.0");
                jobj.put("cmpmethod", 1);
                jobj.put("imei", imei);
                // Build.TYPE user reports release; every other build type reports debug.
                String version = Build.TYPE.equalsIgnoreCase("user") ? "release" : "debug";
                jobj.put("version", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is posted only if at least one field made it into the body, and
            // isCheckingVersion is set before posting so the callback can clear it.
            if (jobj.length() > 0) {
                isCheckingVersion = true;
                // The prescreen.ota.url system property, when set, replaces the base URL for this
                // request.
                OkhttpUtil.okHttpPost(System.getProperty("prescreen.ota.url", OTA_BASE_URL) + "/api/checkcfg/APP_ID_PLACEHOLDER", jobj.toString(), header, new CheckVersionCallBack(context, isManual));
            }
        }
    }

    /**
     * Records the check time on every call, even for a null version, so a reply that parsed to
     * nothing still postpones the next automatic check by a day; onFailure does not call this, so
     * a failed request does not. Returns true and stores the offer when its size, name or URL
     * differ from the stored ones, whether or not it is newer than the running app. Example:
     * stored 4.2.0 with size 100 and a reply of 4.2.0 with size 120 returns true and overwrites
     * all four keys.
     */
    private static boolean saveCheckVersion(Context context, Version version) {
        boolean isUpgrade = false;
        SharedPreferences sharedPreference = context.getSharedPreferences("upgrade_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putLong("last_check_version_time", System.currentTimeMillis()).commit();
        if (version != null) {
            String lastVersionName = sharedPreference.getString("latest_version", "");
            String lastAppUrl = sharedPreference.getString("app_url", "");
            long lastAppSize = sharedPreference.getLong("app_size", 0);

            if (lastAppSize != version.fileSize || !lastVersionName.equals(version.versionName) || !lastAppUrl.equals(version.fileUrl)) {
                editor.putString("upgrade_desc", version.description)
                        .putString("app_url", version.fileUrl)
                        .putString("latest_version", version.versionName)
                        .putLong("app_size", version.fileSize)
                        .commit();
                isUpgrade = true;
            }
        }
        return isUpgrade;
    }

    public void setCheckVersionListener(CheckVersionListener mCheckVersionListener) {
        this.mCheckVersionListener = mCheckVersionListener;
    }

    /**
     * Saves the application context for the later install and passes mMessenger so the service
     * reports through mHandler; with no network only a toast is shown and no download state
     * changes.
     */
    public void startDownload(Context context, Version version) {
        if (Utils.isNetworkConnected(context)) {
            mDownloadContext = context.getApplicationContext();
            DownloadService.startDownload(context, version, mMessenger);
            mDownloadingVersion = version;
        } else {
            Utils.showToast(context, R.string.refresh_network_error_tips, 0);
        }
    }

    /**
     * Clears mDownloadingVersion at once, so appDownloading is false even before the service
     * reports DOWNLOAD_PAUSE.
     */
    public void downloadPause(Context context, Version version) {
        DownloadService.downloadPause(context, version);
        mDownloadingVersion = null;
    }

    /**
     * Uses Version.equals, which matches on URL, name and size.
     */
    public boolean appDownloading(Version target) {
        if (mDownloadingVersion != null && mDownloadingVersion.equals(target)) {
            return true;
        }
        return false;
    }

    public void setOnDownloadListener(OnDownloadListener mOnDownloadListener) {
        this.mOnDownloadListener = mOnDownloadListener;
    }

    // 1 下载中，2 下载失败，3 下载完成，4 开始下载，5 暂停
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so every listener callback arrives on the main thread whatever
        // thread the service sends from.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Version version;
            Bundle data;
            long total, read;
            switch (msg.what) {
                // The version is read from the message bundle, so the listener receives null when
                // the bundle holds no version.
                case DownloadService.DOWNLOAD_START:
                    if (mOnDownloadListener != null) {
                        version = null;
                        if (msg.getData() != null) {
                            version = (Version) msg.getData().getSerializable("version");
                        }
                        mOnDownloadListener.onDownloadStart(version);
                    }
                    break;
                case DownloadService.DOWNLOADING:
                    if (mOnDownloadListener != null) {
                        data = msg.getData();
                        read = data.getLong("read");
                        total = data.getLong("total");
                        mOnDownloadListener.onDownloading(read, total);
                    }
                    break;
                case DownloadService.DOWNLOAD_ERROR:
                    if (mOnDownloadListener != null) {
                        mOnDownloadListener.onDownloadError();
                    }
                    mDownloadingVersion = null;
                    break;
                case DownloadService.DOWNLOAD_SUCCESS:
                    // The listener hears of success before the signature check, so it may see
                    // onDownloadSuccess followed by apkInstallFail for the same file.
                    String apkFilePath = msg.getData().getString("file_path");
                    if (mOnDownloadListener != null) {
                        mOnDownloadListener.onDownloadSuccess(apkFilePath);
                    }
                    // Without a saved context or a file path no install is tried; otherwise the
                    // APK is installed silently only when matchesInstalledSignature accepts it,
                    // and any other file goes to apkInstallFail, which deletes it.
                    if (mDownloadContext != null && !TextUtils.isEmpty(apkFilePath)) {
                        if (matchesInstalledSignature(mDownloadContext, apkFilePath)) {
                            Utils.installApkSilent(mDownloadContext, apkFilePath);
                        } else {
                            apkInstallFail(apkFilePath);
                        }
                    }
                    mDownloadingVersion = null;
                    break;
                case DownloadService.DOWNLOAD_PAUSE:
                    if (mOnDownloadListener != null) {
                        data = msg.getData();
                        read = data.getLong("read");
                        total = data.getLong("total");
                        mOnDownloadListener.onDownloadPause(read, total);
                    }
                    break;
            }
        }
    };

    /**
     * Built from mHandler, which must be initialised first: field initialisers run in the order
     * written, so moving this above mHandler would pass null to the Messenger constructor and
     * fail.
     */
    private Messenger mMessenger = new Messenger(mHandler);

    /**
     * Accepts the downloaded APK only if it parses, carries at least one signature, declares this
     * app's own package name and has exactly the same set of signatures as the installed app;
     * order is ignored because both sides become HashSets, and a missing installed package gives
     * false.
     */
    private static boolean matchesInstalledSignature(Context context, String apkFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public interface CheckVersionListener {
        void onFoundNewVersion(Version version);

        void onVersionNotFound();
    }

    /**
     * Inner rather than static, so it can clear isCheckingVersion and reach mCheckVersionListener
     * on the shared instance; it keeps the context and isManual for the reply.
     */
    public class CheckVersionCallBack extends OkHttpCallBackUtil<Version> {
        private boolean isManual;
        private Context context;

        public CheckVersionCallBack(Context context, boolean isManual) {
            this.context = context;
            this.isManual = isManual;
        }

        @Override
        public Version onParseResponse(Call call, Response response) {
            try {
                String resultStr = response.body().string();
                Log.v(TAG, resultStr);
                Gson gson = new Gson();
                BaseModel<Version> model = gson.fromJson(resultStr, new TypeToken<BaseModel<Version>>() {
                }.getType());
                if (model != null && model.code == 0)
                    return model.data;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onFailure(Call call, Exception e) {
            // Only clears the busy flag: no listener is told and the check time is not saved, so
            // the next automatic check may run at once.
            isCheckingVersion = false;
        }

        @Override
        public void onResponse(Version version) {
            if (saveCheckVersion(context, version)) {
                if (mCheckVersionListener != null) {
                    mCheckVersionListener.onFoundNewVersion(version);
                }
            } else {
                if (isManual && mCheckVersionListener != null) {
                    mCheckVersionListener.onVersionNotFound();
                }
            }
            isCheckingVersion = false;
        }
    }

    public interface OnDownloadListener {
        void onDownloadStart(Version version);

        void onDownloading(long read, long total);

        void onDownloadError();

        void onDownloadSuccess(String filePath);

        void onDownloadPause(long read, long total);

        void apkInstallFail(String filePath);

    }

    /**
     * Shows the failure toast, deletes the APK if it is still there, cancels notification 1 and
     * then tells the download listener; the fallback context stays in mDownloadContext for later
     * calls.
     */
    public void apkInstallFail(String filePath) {
        if (mDownloadContext == null) {
            // the install result can reach a process restarted since the download
            mDownloadContext = App.getInstance().getContext();
        }
        Utils.showToast(mDownloadContext, R.string.install_fail, 0);
        File installFile = new File(filePath);
        if (installFile.exists()) {
            installFile.delete();
        }
        clearNotification();
        if (mOnDownloadListener != null)
            mOnDownloadListener.apkInstallFail(filePath);
    }

    //清除通知
    private void clearNotification() {
        // Uses mDownloadContext, which apkInstallFail sets before calling here, so it is non-null
        // on that path.
        NotificationManager mNotificationManager = (NotificationManager)
                mDownloadContext.getSystemService(mDownloadContext.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(1);
    }
}
