/*
 * Static helpers for app and package queries, parameter maps and URLs for a feed API, request
 * signing, time and size formatting, toasts, APK installation, and launching browsers or app
 * stores. The signed builders follow one path: they take the server-synced time from TimeManager
 * in seconds, draw a non-negative nonce from the shared SecureRandom, and hash the
 * lexicographically sorted strings with SHA-1 through one of the signature overloads. Two pieces
 * of static state last across calls: the product check cached in forTencent and the Toast reused
 * in mToast. Several helpers reach hidden platform members by reflection and return a default
 * value when the lookup fails.
 */
package com.mivarex.prescreen.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivarex.deviceinfosdk.EncryptUtils;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.formiuihome.util.TimeManager;
import com.mivarex.prescreen.model.BSArticleInfo;
import com.mivarex.prescreen.upgrade.InstallResultReceiver;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import miui.os.SystemProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String XIAOMI_MARKET_PACKAGE_NAME = "com.xiaomi.market";
    private static final String BS_MARKET_PACKAGE_NAME = "com.mivarex.market";
    private static final String PACKAGE_GAME_LAUNCHER = "com.mivarex.gamelauncher";
    private static final String XIAOMI_MARKET_BASE_URL = "market://details?id=";
    private static final String JUI_PRODUCT = "ro.vendor.jui.custom.product";
    private static final String JUI_PRODUCT_MP = "ro.jui.custom.product";
    private static final String TENCENT_PRODUCT = "tencent";
    /**
     * Cached result of isForTencent; null until the first call reads the system properties, then
     * fixed for the life of the process.
     */
    private static Boolean forTencent;
    /**
     * Maximum number of characters kept of the encrypted id in getAccessTokenH5Params; a longer
     * result is cut to its first 64 characters.
     */
    private final static int PARAMS_MAX_COUNT = 64;
    /**
     * One shared generator serves nextNonce for every signed builder.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private static final String BS_APP_ID = "YOUR_BS_APP_ID";
    /**
     * Single Toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it; it keeps the Context passed on the first call.
     */
    private static Toast mToast;
    /**
     * Scene code that ProviderPeek.query returns for a game; isGame compares its result against
     * this value.
     */
    private static final int GAME_TAG = 0x01; //游戏

    public static String RECENT_APPS;

    /**
     * sha1加密算法
     *
     * @param data
     * @return
     */
    public static String sha1(String data) throws NoSuchAlgorithmException {
        // Null input gives null instead of throwing.
        if (data == null) {
            return null;
        }
        MessageDigest md = MessageDigest.getInstance("SHA1");
        // getBytes encodes with the platform default charset, so the digest covers those bytes.
        byte[] bytes = md.digest(data.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Adding 0x100 forces three hex digits, and the first is dropped, so each byte becomes
            // exactly two lowercase digits: byte 0x0a gives 0x10a, then "10a", then "0a". The
            // 20-byte digest becomes 40 characters.
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Returns true only when the package is installed and its application is enabled. A missing
     * package is caught as NameNotFoundException and gives false, so a disabled app counts the
     * same as an absent one.
     */
    public static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info != null) {
            return info.applicationInfo.enabled;
        }
        return false;
    }

    /**
     * @param context
     * @param targetPackage
     * @return
     */
    public static boolean isFilterSystemApp(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        boolean result = false;
        try {
            info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info != null) {
            // The result is true only for an installed, enabled app without FLAG_SYSTEM; missing,
            // disabled or system apps all give false.
            if (info.applicationInfo.enabled) {
                result = !isSystemApp(info.applicationInfo);
            }
            return result;
        }
        return false;
    }

    /**
     * Tests only the FLAG_SYSTEM bit of the application flags.
     */
    private static boolean isSystemApp(ApplicationInfo pInfo) {
        return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * 请求新闻列表的参数
     *
     * @param mContext
     * @return
     */
    public static HashMap<String, String> getArticleListParams(Context mContext, String category) {
        HashMap<String, String> params = new HashMap<>();
        // Every list request carries the stored access token; the other entries describe the
        // device, the network and the response format.
        params.put("access_token", PreferenceUtils.getToken(mContext));
        params.put("category", category);
        params.put("dt", Build.MODEL);
        params.put("language", "simplified");
        params.put("ac", NetworkUtils.getNetworkState(mContext));
        params.put("type", "1");
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_brand", Build.MANUFACTURER);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Resolution is sent as width, "x", height in pixels for the current orientation, e.g.
        // "1080x2340".
        params.put("resolution", dm.widthPixels + "x" + dm.heightPixels);
        params.put("use_webp", "1"); //一些可选参数
        params.put("https", "1");
        return params;
    }

    /**
     * get access_token
     *
     * @param context
     * @return
     */
    public static HashMap<String, String> getAccessTokenParams(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String udid = "";

        String openudid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        int length = openudid.length();
        Log.d("HTTP", "getAccessTokenParams: length=" + length);
        // Pads ANDROID_ID on the right with '0' up to 16 characters. For example, a 14-character
        // id gets two zeros appended. Ids of 16 or more characters are sent unchanged.
        if (length < 16) {
            int padding = 16 - length;
            String temp = "0";
            for (int i = 0; i < padding; i++) {
                openudid = openudid + temp;
            }
        }
        Log.d("HTTP", "getAccessTokenParams: openudid =" + openudid);
        Log.d("HTTP", "getAccessTokenParams: udid=" + udid);
        String device_model = Build.MODEL;
        String os_version = Build.VERSION.RELEASE;
        HashMap<String, String> attr = new HashMap<>();

        // udid is sent as the empty string it was initialised to, since nothing assigns it
        // afterwards.
        attr.put("udid", udid);
        attr.put("openudid", openudid);
        attr.put("device_model", device_model);
        attr.put("os", "Android");
        attr.put("os_version", os_version);
        return attr;
    }

    /**
     * get access_token for Html
     *
     * @param context
     * @return
     */
    public static HashMap<String, String> getAccessTokenH5Params(Context context) {
        String openudid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Encrypts ANDROID_ID with the app id through EncryptUtils and then keeps at most
        // PARAMS_MAX_COUNT characters; an empty or null result passes through uncut.
        String encryptUuid = EncryptUtils.getBsEncryptString(openudid, BS_APP_ID);
        if (!TextUtils.isEmpty(encryptUuid) && encryptUuid.length() > PARAMS_MAX_COUNT) {
            encryptUuid = encryptUuid.substring(0, PARAMS_MAX_COUNT);
        }
        Log.d("HTTP", "Utils -> getAccessTokenH5Params: encryptUuid=" + encryptUuid);
        HashMap<String, String> attr = new HashMap<>();
        attr.put("uuid", encryptUuid);
        return attr;
    }

    /**
     * @return
     * @method getDisLikeParams
     * @param: article, filter_word
     */
    public static String getDisLikeParams(Context context, BSArticleInfo.DataBean article, String filter_word) {
        // Builds {"actions":[{...}]} holding one dislike action with the article's group and item
        // ids, the time and the chosen filter word.
        JSONObject jsonObject = new JSONObject();
        JSONArray actions = new JSONArray();

        JSONObject action = new JSONObject();
        try {
            // Server-synced time, converted from milliseconds to seconds.
            long current = (TimeManager.getInstance().getServiceTime()) / 1000;
            action.put("action", "dislike");
            action.put("type", 1);
            action.put("id", article.getGroup_id());
            action.put("timestamp", current);
            action.put("item_id", article.getItem_id());
            // ad_id is written only when it is non-zero, so an article with ad id 0 carries no
            // ad_id key.
            if (article.getAd_id() != 0) {
                action.put("ad_id", article.getAd_id());
            }
            JSONArray filterWords = new JSONArray();
            filterWords.put(filter_word);
            action.put("filter_words", filterWords);
            actions.put(action);
            jsonObject.put("actions", actions);

        } catch (JSONException e) {
            // After a JSON error the partly built object is still serialised, so the caller can
            // receive "{}" when the action never reached the outer object.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * get data report params
     *
     * @param context
     * @return
     */
    public static HashMap<String, String> getDataReportParams(Context context, String groupId, String category) {
        HashMap<String, String> attr = new HashMap<>();
        attr.put("access_token", PreferenceUtils.getToken(context));
        attr.put("group_id", groupId);
        attr.put("category", category);
        // event_time is the server-synced time in whole seconds, as a decimal string.
        long currentTime = TimeManager.getInstance().getServiceTime() / 1000l;
        attr.put("event_time", Long.toString(currentTime));
        return attr;
    }

    /**
     * get commonParams (without access_token)
     *
     * @return
     */
    public static HashMap<String, String> getCommonParams() {
        HashMap<String, String> params = new HashMap<>();
        // The timestamp and nonce put in the map are the same values that were signed, so the
        // receiver can rebuild the signature from the request.
        long currenttime = TimeManager.getInstance().getServiceTime() / 1000l;
        long randomNum = nextNonce();
        String signature = Utils.signature(currenttime, randomNum);
        params.put("signature", signature);
        params.put("timestamp", Long.toString(currenttime));
        params.put("nonce", Long.toString(randomNum));
        params.put("partner", "mivarex_fyp_api");
        return params;
    }

    /**
     * get commonParams (for H5)
     *
     * @return
     */
    public static HashMap<String, String> getCommonParamsForH5(String uuId) {
        Log.d("HTTP", "getCommonParamsForH5: uuid=" + uuId);
        HashMap<String, String> params = new HashMap<>();
        long currenttime = TimeManager.getInstance().getServiceTime() / 1000l;
        long randomNum = nextNonce();
        // The uuid is part of the signed strings but is not among the returned entries.
        String signature = Utils.signature(uuId, currenttime, randomNum);
        params.put("signature", signature);
        params.put("timestamp", Long.toString(currenttime));
        params.put("nonce", Long.toString(randomNum));
        params.put("partner", "mivarex_fyp_api");
        return params;
    }

    /**
     * get commonParams
     *
     * @return
     */
    public static HashMap<String, String> getCommonParams(String content, String value, String category) {
        HashMap<String, String> params = new HashMap<>();
        long currenttime = TimeManager.getInstance().getServiceTime() / 1000l;
        long randomNum = nextNonce();
        // The three values are signed together with time and nonce; the signature overload calls
        // its last two string parameters from and to.
        String signature = Utils.signature(content, value, category, currenttime, randomNum);
        params.put("signature", signature);
        params.put("timestamp", Long.toString(currenttime));
        params.put("nonce", Long.toString(randomNum));
        params.put("partner", "mivarex_fyp_api");
        return params;
    }

    /**
     * build url with common params and access_token
     *
     * @return
     */
    public static String getUrlByCommonParams(String url, String token) {
        // The query starts with "?", so url must not already have a query string. Signature, token
        // and the other values are appended as they are, without URL encoding.
        StringBuilder urlBuilder = new StringBuilder(url);
        HashMap<String, String> commonParams = new HashMap<>();
        long currenttime = TimeManager.getInstance().getServiceTime() / 1000l;
        long randomNum = nextNonce();
        String signature = Utils.signature(currenttime, randomNum);
        urlBuilder.append("?").append("signature=").append(signature)
                .append("&timestamp=").append(Long.toString(currenttime))
                .append("&nonce=").append(Long.toString(randomNum))
                .append("&partner=").append("mivarex_fyp_api")
                .append("&access_token=").append(token);
        return urlBuilder.toString();
    }

    /**
     * Masking with Integer.MAX_VALUE clears the sign bit, giving 0 to 2147483647. For example, -5
     * (0xFFFFFFFB) becomes 2147483643, so the nonce never prints with a minus sign.
     */
    private static long nextNonce() {
        return SECURE_RANDOM.nextInt() & Integer.MAX_VALUE;
    }

    /**
     * 签名算法
     */
    public static String signature(long currenttime, long randomNum) {

        // Sorting before joining makes the digest independent of argument order, so the receiver
        // only needs the same set of strings. Comparison is by characters, not numbers: time
        // "1500" sorts before nonce "93" because '1' < '9'.
        String tags[] = new String[]{Long.toString(randomNum), Long.toString(currenttime), "YOUR_SIGN_SECRET"};
        Arrays.sort(tags);
        try {
            // When SHA-1 is unavailable the method returns null, and the builders then put a null
            // signature in their maps.
            return Utils.sha1(tags[0] + tags[1] + tags[2]);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 签名算法
     */
    public static String signature(String uuId, long currenttime, long randomNum) {

        // Same scheme with the uuid added. uuId must be non-null, because sorting compares every
        // element.
        String tags[] = new String[]{uuId, Long.toString(randomNum), Long.toString(currenttime), "YOUR_SIGN_SECRET"};
        Arrays.sort(tags);
        try {
            return Utils.sha1(tags[0] + tags[1] + tags[2] + tags[3]);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 签名算法
     */
    public static String signature(String content, String from, String to, long currenttime, long randomNum) {

        // content, from and to must be non-null for the same reason; the six strings are joined in
        // sorted order.
        String tags[] = new String[]{Long.toString(randomNum), Long.toString(currenttime), "YOUR_SIGN_SECRET", content, from, to};
        Arrays.sort(tags);
        try {

            return Utils.sha1(tags[0] + tags[1] + tags[2] + tags[3] + tags[4] + tags[5]);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将时间转成**分钟前
     *
     * @param time
     * @return
     */
    public static String getMinute(Context context, long time) {
        // time is an epoch value in milliseconds. It is measured against the device clock, not the
        // server-synced time used by the builders.
        long currenttime = System.currentTimeMillis();
        long diff = (currenttime - time);
        int minutes = (int) (diff / 1000 / 60);
        int hours = minutes / 60;
        int days = hours / 24;
        // A time in the future makes the difference negative and yields an empty string.
        if (hours < 0 || minutes < 0) {
            return "";
        }
        // Under one hour, 0 or 1 minute reads as just now and anything more as N minutes. For
        // example, 90 s gives minutes 1 and shows just now, while 150 s shows 2 minutes.
        if (hours == 0) {
            if (minutes <= 1) {
                return context.getString(R.string.just_now);
            } else {
                return context.getString(R.string.some_minutes_ago, minutes);
            }
        } else if (hours < 24 && days == 0) {
            return context.getString(R.string.some_hours_ago, hours);
        } else if (days > 0) {
            return context.getString(R.string.some_days_ago, days);
        }
        return "";
    }

    public static boolean isSPFileExists() {
        boolean exists;
        try {
            // The path has no leading slash, so it resolves against the process working directory.
            // Any exception gives false.
            File file = new File("data/data/com.mivarex.prescreen/shared_prefs/" + "com.mivarex.prescreen" + ".xml");
            exists = file.exists();
        } catch (Exception e) {
            return false;
        }
        return exists;
    }

    /**
     * 判断是否有Activity能处理该intent
     */
    public static boolean isIntentExisted(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Any activity matching the intent counts, with no match flags; a null or empty result
        // gives false.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        if (infos != null && !infos.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 获取屏幕分辨率 [宽,高]
     *
     * @param ctx
     * @return
     */
    public static int[] getScreenWidthAndHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Fills the metrics from the default display and returns {width, height} in pixels.
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return new int[]{width, height};
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int x = 0, sbar = 0;
        try {
            // Reads the id of status_bar_height from the internal R.dimen class by reflection and
            // resolves it to pixels with this context's resources. Any failure leaves the result
            // 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbar;
    }

    /**
     * 获取应用当前的versionName
     * 如果undetected 返回null
     *
     * @return
     */
    public static String getVersion(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // versionName stays null when the lookup fails.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getArtilceAttrInfo(Context context, BSArticleInfo.DataBean bean) {
        StringBuilder attrBuilder = new StringBuilder();
        String ad = bean.getLabel();
        int type = bean.getTip();
        // A non-empty label marks an ad, and that takes priority over tip.
        if (ad != null && !"".equals(ad)) {
            return context.getString(R.string.bs_perscreen_ad);
        }
        // Tip 0 gives an empty string, 1 the hotspot label, 10 the recommend label, and 11 both
        // labels joined with recommend first.
        switch (type) {
            case 0:
                return "";
            case 1:
                return context.getString(R.string.bs_perscreen_hotspot);
            case 10:
                return context.getString(R.string.bs_perscreen_recommend);
            case 11:
                return attrBuilder.append(context.getString(R.string.bs_perscreen_recommend))
                        .append(context.getString(R.string.bs_perscreen_hotspot))
                        .toString();

        }
        // Any other tip value returns null rather than an empty string.
        return null;
    }

    /**
     * 判断网络是否连接
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network is checked; a null context or no active network gives false.
            // isAvailable reports whether a connection is possible, not that one is established.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 跳转至原文， 开启浏览器
     *
     * @param context
     * @param title
     * @param url
     */
    public static void skipBrowser(Context context, String title, String url) {
        Intent intent = new Intent();
        // Tries targets in a fixed order, each only if that package is installed and enabled. The
        // order is the first browser package by VIEW intent, an explicit HtmlViewerActivity that
        // takes url and title as extras, the stock browser package, and finally any handler for
        // the URL. title is used only by the second target. An unresolved intent throws
        // ActivityNotFoundException to the caller.
        if (isPackageExisted(context, "com.ume.browser.hs")) {
            Intent intentUC = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intentUC.setPackage("com.ume.browser.hs");
            intentUC.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentUC);
        } else if (isPackageExisted(context, "com.xp.browser")) {
            ComponentName cn = new ComponentName(
                    "com.xp.browser",
                    "com.xp.browser.htmlviewer.HtmlViewerActivity");
            intent.setComponent(cn);
            intent.putExtra("search", url);
            intent.putExtra("title", title);
            // Every branch adds FLAG_ACTIVITY_NEW_TASK: the panels that call this hold no
            // Activity context, and starting an activity from one without that flag throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (isPackageExisted(context, "com.android.browser")) {
            Intent intentNew = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intentNew.setPackage("com.android.browser");
            intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNew);
        } else {
            Intent intenOther = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intenOther.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intenOther);
        }
    }

    public static String getSizeString(long size) {
        // Divides by 1024 * 1024, so 1572864 bytes formats as "1.50MB". The decimal separator
        // follows the default locale.
        float mb = size * 1.0f / (1024 * 1024);
        return String.format(Locale.getDefault(), "%.02fMB", mb);
    }

    /**
     * The first call creates mToast with this context; later calls only change its text and
     * duration and show it again.
     */
    public static void showToast(Context context, String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, duration);
        } else {
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    /**
     * Resolves the string resource, then delegates to the String overload.
     */
    public static void showToast(Context context, int id, int duration) {
        String msg = context.getResources().getString(id);
        showToast(context, msg, duration);
    }

    /**
     * 处理打开安装类型
     *
     * @param context
     * @param path
     */
    public static void install(Context context, String path) {
        File file = new File(path);
        // A missing file returns silently without starting anything.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file is passed to the installer as a content URI from this FileProvider authority,
        // readable through the grant flag set above, instead of as a file path.
        Uri data = FileProvider.getUriForFile(context, "com.mivarex.prescreen.installprovider", file);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 静默安装
     *
     * @param context context
     * @param path    apk路径
     * @return true if the install session was committed else false
     */
    public static boolean installApkSilent(Context context, String path) {
        int pkgVersion = -1;
        String pkg = null;
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        // The archive is parsed first; if it cannot be read, pkg stays null and the method returns
        // false before any session is created.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (null != pkgInfo) {
            versionName = pkgInfo.versionName;
            pkgVersion = pkgInfo.versionCode;
            pkg = pkgInfo.applicationInfo.packageName;
        }
        if (null == pkg) {
            return false;
        }

        Log.i("HTTP", "to install " + pkg + "[" + versionName + "#" + pkgVersion + "]");
        PackageInstaller.Session session = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            PackageInstaller pi = context.getPackageManager().getPackageInstaller();
            // Full-install session, tagged with the package name read from the archive.
            PackageInstaller.SessionParams spa = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            spa.setAppPackageName(pkg);
            int sessionId = pi.createSession(spa);
            session = pi.openSession(sessionId);

            File file = new File(path);
            long sizeBytes = file.length();
            in = new FileInputStream(file);
            // Streams the file into the session in 64 KB chunks and reports progress as bytes
            // written over file size; after 65536 of 131072 bytes, progress is 0.5.
            out = session.openWrite("PackageInstaller", 0, sizeBytes);
            int total = 0, c;
            byte[] buffer = new byte[65536];
            while ((c = in.read(buffer)) != -1) {
                total += c;
                out.write(buffer, 0, c);
                session.setStagingProgress((float) total / (float) sizeBytes);
            }
            // fsync flushes the staged bytes to storage. The stream is then closed, because the
            // session needs its write streams closed before commit.
            session.fsync(out);
            out.close();

            Intent broadcastIntent = new Intent(context, InstallResultReceiver.class);
            int sessionID = 0;
            try {
                if (!TextUtils.isEmpty(pkg)) {
                    broadcastIntent.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg);
                    broadcastIntent.putExtra("file_path", path);
                    // The request code is the package name's hashCode, so installs of different
                    // packages get separate PendingIntents. A repeated install of the same package
                    // updates the earlier one through FLAG_UPDATE_CURRENT.
                    sessionID = pkg.hashCode();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionID, broadcastIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // The outcome arrives later at InstallResultReceiver with the package name and file
            // path extras; true means only that the session was committed.
            session.commit(pendingIntent.getIntentSender());
        } catch (IOException e) {
            // On an I/O error the session is abandoned, which discards its staged data, and false
            // is returned.
            e.printStackTrace();
            if (session != null) {
                session.abandon();
            }
            return false;
        } finally {
            // Runs on every path, so the streams are closed and the session object is released
            // even after a commit or an abandon.
            closeQuietly(in);
            closeQuietly(out);
            if (session != null) {
                session.close();
            }
        }
        return true;
    }

    /**
     * Ignores null and logs close errors, so cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化秒为固定格式字符串mm:ss
     *
     * @param seconds
     * @return
     */
    public static String formartDuration(int seconds) {
        // Pads minutes and seconds to two digits and does not roll minutes into hours: 65 gives
        // "01:05" and 3725 gives "62:05".
        String min = seconds / 60 < 10 ? "0" + seconds / 60 : String.valueOf(seconds / 60);
        String sec = seconds % 60 < 10 ? "0" + seconds % 60 : String.valueOf(seconds % 60);
        return min + ":" + sec;
    }

    /**
     * @return
     * @methodName: Utils.getGamePackageNames
     * @method: 通过LauncherApps.getActivityList获取应用列表，再通过ProviderPeek.query筛选出游戏列表
     * @param: context
     */
    public static String[] getGamePackageNames(Context context) {
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        List<String> gameList = new ArrayList<>();
        if (launcherApps != null) {
            // Lists launcher activities of all packages for the current user; a package with
            // several launcher activities is checked, and can be added, once per activity.
            List<LauncherActivityInfo> appList = launcherApps.getActivityList(null, Process.myUserHandle());
            for (LauncherActivityInfo info : appList) {
                String packageName = info.getComponentName().getPackageName();
                // Keeps enabled games other than the game launcher package. isPackageExisted
                // checks again that the package is installed and enabled.
                if (info.getApplicationInfo().enabled &&
                        isGame(packageName) &&
                        !PACKAGE_GAME_LAUNCHER.equals(packageName) &&
                        isPackageExisted(context, packageName)) {
                    gameList.add(packageName);
                }
            }
        }
        return gameList.toArray(new String[0]);
    }

    /**
     * 通过ProviderPeek判断应用是否为游戏
     */
    public static boolean isGame(String packageName) {
        int scene = 0;

        try {
            // Loads a policy class by reflection and asks it for the package's scene code. Any
            // caught lookup or invocation failure leaves scene at 0, so the package counts as not
            // a game.
            Class<?> providerPeek = Class.forName("com.smartpolicy.core.ProviderPeek");
            Object object = providerPeek.getConstructor().newInstance();
            Method query = providerPeek.getMethod("query", String.class);
            scene = (int) query.invoke(object, packageName);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return scene == GAME_TAG;
    }


    public static String getSubscriberId(TelephonyManager tm, int slotId) {

        String subscriberId = null;

        String MethodName = "getSubscriberId";

        Class<? extends TelephonyManager> c = tm.getClass();

        Class<?>[] argTypes = {int.class};

        Method m;

        try {

            // Calls the hidden int-slot overload of getSubscriberId by reflection and returns null
            // if it is absent or fails. An exception thrown inside it arrives wrapped in
            // InvocationTargetException and is only logged.
            m = c.getMethod(MethodName, argTypes);

            subscriberId = (String) m.invoke(tm, slotId);

        } catch (NoSuchMethodException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        } catch (InvocationTargetException e) {

            e.printStackTrace();
        }
        return subscriberId;
    }

    public static PendingIntent getActivityAsUser(Context context, int requestCode, @NonNull Intent intent, int flags, Bundle options, UserHandle user) {
        PendingIntent pendingIntent = null;
        try {
            Class clazz = Class.forName("android.app.PendingIntent");
            // Looks up the hidden static PendingIntent.getActivityAsUser to build a PendingIntent
            // for the given user; any reflection failure returns null.
            Method updateGpsStatus = clazz.getMethod("getActivityAsUser", Context.class, int.class, Intent.class, int.class, Bundle.class, UserHandle.class);
            // The receiver is null because the method is static.
            pendingIntent = (PendingIntent) updateGpsStatus.invoke(null, context, requestCode, intent, flags, options, user);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return pendingIntent;
    }


    /**
     * 判断BS Assistant 针对tencent手机
     *
     * @return
     */
    public static boolean isForTencent() {
        // Reads the two product properties only on the first call and caches the answer. It is
        // true if either one equals the product value, ignoring case.
        if (forTencent == null) {
            String property = SystemProperties.get(JUI_PRODUCT, "");
            String multiProduct = SystemProperties.get(JUI_PRODUCT_MP, "");
            forTencent = TENCENT_PRODUCT.equalsIgnoreCase(property) || TENCENT_PRODUCT.equalsIgnoreCase(multiProduct);
        }
        return forTencent;
    }

    public static String getIp() {
        return null;
    }

    public static void getIMEI() {
        miui.telephony.TelephonyManager tm = miui.telephony.TelephonyManager.getDefault();
        tm.getImeiForSlot(0);
    }

    public static String getRomCode(Context context, String providerType) throws IllegalArgumentException {
        String phsicalStoreType = "";

        try {
            // Reads a system property through android.os.SystemProperties.get(String) by
            // reflection; the class object is passed as receiver and ignored because get is
            // static.
            Class<?> classType = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = classType.getMethod("get", new Class[]{String.class});
            phsicalStoreType = (String) get.invoke(classType,
                    new Object[]{new String(providerType)});
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        }
        return phsicalStoreType;
    }

    public static void startMarket(Context context, String packageName, int callingSource) {
        // ActivityNotFoundException from either branch is swallowed, so a missing store app leads
        // to no action.
        try {
            // For the product variant, an app detail page opens through the sppage scheme. It is
            // started from the application's current Activity because startActivityForResult needs
            // an Activity.
            if (isForTencent()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sppage://appdetail?pkgName=" + packageName + "&dl=true&calling_source=" + callingSource));
                Activity activity = AssistantApplication.getInstance(context).getActivity();
                activity.startActivityForResult(intent, 0);
            } else {
                Intent intent;
                // Otherwise, if the market app is enabled, its game page opens with auto-install.
                // If not, the mimarket details URI opens with back, id and ref parameters.
                if (Utils.isPackageExisted(context, BS_MARKET_PACKAGE_NAME)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bsgc_market://view_game_act?"
                            + "p=" + packageName + "&from=gamerassistant" + "&subFrom=quick"
                            + "&autoinstall=true" + "&isHideAd=true"));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mimarket://details")
                                    .buildUpon()
                                    .appendQueryParameter("back", "true")
                                    .appendQueryParameter("id", packageName)
                                    .appendQueryParameter("ref", "assistant")
                                    .build());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException anfe) {

        }
    }


}
