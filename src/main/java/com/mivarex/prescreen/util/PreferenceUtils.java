/*
 * Stores app settings, the access token and its expiry, refresh timestamps, cached channel and
 * card-order JSON and several one-shot flags as key/value pairs. Each method opens the preferences
 * file itself, so the class holds no state between calls. Getters and setters pair up by key
 * string, and each getter's default decides what a fresh install sees. The search engine choice is
 * the one value that may go through the search package's content provider instead; the store is
 * chosen on every call by a package version check, so a read and a write made while the same
 * version is installed use the same store. Time checks compare stored timestamps with the wall
 * clock: the token expiry in seconds, the exit and channel refresh times in milliseconds.
 */
package com.mivarex.prescreen.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mivarex.prescreen.formiuihome.util.BsSettingCardManager;
import com.google.gson.Gson;

/**
 * Every value here lives in the single private preferences file "com.mivarex.prescreen". The
 * only exception is the search engine choice, which moves to a content provider when the search
 * package is new enough. Writes use commit(), so each setter blocks until the file is written.
 */
public class PreferenceUtils {
    /**
     * Serves both as the provider authority and as the package name whose installed version
     * decides where the engine choice lives.
     */
    public static final String AUTHORITY = "com.mivarex.search";
    public static final Uri SEARCH_PROVIDER_ENGINE_URL = Uri.parse("content://" + AUTHORITY + "/engine");
    public static final String SEARCH_ENGINE_TABLE = "engine";
    public static final String ENGINE_TYPE = "type_engine";

    /**
     * Stores the token under the key getToken reads; its expiry is saved separately through
     * saveTokenDueTimeStamp.
     */
    public static void saveTokenKey(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bs_access_token", token);
        editor.commit();
    }

    /**
     * Finds the display name by a linear scan of ConstantUtils.SEARCH_ENGINE_ARRAY and returns an
     * empty string when no entry's id matches, for example when the provider path yields 0 and no
     * entry has id 0.
     */
    public static String getSearchTypeName(Context context){
        int id = getSearchEngineSelected(context);
        for(ConstantUtils.SearchEngine engine:ConstantUtils.SEARCH_ENGINE_ARRAY){
            if(id == engine.id){
                return engine.name;
            }
        }
        return "";
    }

    /**
     * The two paths have different defaults: the provider read yields 0 when the cursor is null or
     * has no rows, while the preferences read yields 1 when the key is unset.
     */
    public static int getSearchEngineSelected(Context context) {
        if(isSyncSearchDataBase(context)) {
            Cursor cursor = null;
            int value = 0;
            try {
                cursor = context.getContentResolver().query(SEARCH_PROVIDER_ENGINE_URL,
                        new String[]{ENGINE_TYPE},
                        null, null, null);
                if (cursor != null) {
                    // If the provider returns several rows, each one overwrites value, so the last
                    // row wins.
                    while (cursor.moveToNext()) {
                        value = cursor.getInt(cursor.getColumnIndex(ENGINE_TYPE));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return value;
        }
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        return preferences.getInt("bs_search_engine_selected", 1);
    }

    public static void saveSearchEngineSelected(Context context, int value) {
        if(isSyncSearchDataBase(context)) {
            ContentValues values = new ContentValues();
            values.put(ENGINE_TYPE, value);
            // No selection is passed, so the provider decides which rows change; the returned
            // count is only logged, and a count of 0 is not treated as a failure.
            int number = context.getContentResolver().update(SEARCH_PROVIDER_ENGINE_URL, values, null, null);
            Log.d("HTTP", "saveSearchEngineSelected: result=" + number);
        } else {
            SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("bs_search_engine_selected", value);
            editor.commit();
        }
    }

    /**
     * Returns true only when the search package is installed with a versionCode above 2020000000;
     * a missing package gives false, which sends reads and writes to the local preferences.
     */
    private static boolean isSyncSearchDataBase(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(AUTHORITY, PackageManager.GET_META_DATA);
            // A null PackageInfo is treated as version 0, so it also selects the preferences path.
            int currentVersionCode = packageInfo != null ? packageInfo.versionCode : 0;
            return currentVersionCode > 2020000000;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The type string is used directly as the preference key, so it must match the literal keys
     * the fixed getters below read, including case and spaces, for both to see the same switch.
     */
    public static void saveSettingsContentManager(Context context, String type, boolean isOpen) {
        Log.d("VIEW", "type = " + type + ",isOpened = " + isOpen);
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(type, isOpen);
        editor.commit();
    }

    /**
     * Unset switches read as on, as the fixed-key getters below do; game statistics, off until it
     * is switched on, reads as its card reads it. The wxa switch (from the build check) is read
     * only through its own getter.
     */
    public static boolean getContentManagerSwitchState(Context context, String type) {
        if ("bs_is_opened_game_statistics".equals(type)) {
            return getContentManagerGameStatistics(context);
        }
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        return preferences.getBoolean(type, true);
    }

    public static boolean getContentManagerShortCut(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        return preferences.getBoolean("bs_is_opened_shortcut", true);
    }

    public static boolean getContentManagerRecentGame(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        return preferences.getBoolean("bs_is_opened_recent_game", true);
    }

    public static boolean getContentManagerNewGameExpress(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        // This key contains spaces and capitals, so writers going through
        // saveSettingsContentManager must pass it exactly as written.
        return preferences.getBoolean("bs_is_opened_New Game Express", true);
    }

    public static boolean getContentManagerGameStatistics(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        return preferences.getBoolean("bs_is_opened_game_statistics", false);
    }

    public static boolean getContentManagerGameGifts(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        return preferences.getBoolean("bs_is_opened_game_gifts", true);
    }

    public static boolean getContentManagerWxaApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        // When unset, this switch follows Utils.isForTencent() instead of a fixed default, so its
        // first state depends on the build.
        return preferences.getBoolean("bs_is_opened_wxa_app", Utils.isForTencent());
    }

    public static boolean getContentManagerGameBenefits(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        return preferences.getBoolean("bs_is_opened_game_benefits", true);
    }
    public static boolean getContentManagerNewsGame(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        // The key repeats "game" as written, and writers must match it exactly.
        return preferences.getBoolean("bs_is_opened_game_game_news", true);
    }

    /**
     * One-way flag: it stays true until updateClearNewGameExpressDataStatus stores false, and no
     * method in this class sets it back to true.
     */
    public static boolean isClearNewGameExpressData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_clear_new_game_express_data", true);
    }

    public static void updateClearNewGameExpressDataStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_clear_new_game_express_data", false);
        editor.commit();
    }

    /**
     * isTokenDue compares this value with the current time in seconds, so it must be a seconds
     * timestamp, not milliseconds.
     */
    public static void saveTokenDueTimeStamp(Context context, long value) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("bs_access_token_time_stamp", value);
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no token has been saved.
        return preferences.getString("bs_access_token", null);
    }

    public static Long getTokenDueTimeStamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        // The long is boxed into a Long; an unset value gives 0, which isTokenDue treats as
        // already expired.
        return preferences.getLong("bs_access_token_time_stamp", 0);
    }

    /**
     * The token is due unless the stored expiry is strictly later than now in seconds. With now =
     * 1000 s, an expiry of 1001 gives 1 > 0, so not due; an expiry of 1000, or an unset 0, gives
     * due.
     */
    public static boolean isTokenDue(Context context) {
        Long currentTime = System.currentTimeMillis() / 1000;
        Long tokenDueTimeStamp = getTokenDueTimeStamp(context);
        return tokenDueTimeStamp - currentTime > 0 ? false : true;
    }

    private void clearSPData(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        preferences.edit().clear();
    }

    public static boolean isAgreeProtocolAndPolicy(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        // Defaults to false, so agreement has to be stored explicitly before this reports true.
        return preferences.getBoolean("agree_protocol",false);
    }

    public static void agreeProtocolAndPolicy(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("agree_protocol",true).commit();
    }

    /**
     * The one-argument overload does the same with true; passing false stores a withdrawn
     * agreement.
     */
    public static void agreeProtocolAndPolicy(Context context,boolean isAgree){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("agree_protocol",isAgree).commit();
    }

    /**
     * Reports whether the key exists at all, so a switch stored as false still gives true; this
     * tells a saved choice apart from a getter's default.
     */
    public static boolean isContiansKey(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * Stores milliseconds, unlike the token expiry, which is in seconds.
     */
    public static void updateExitTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("exit_time",System.currentTimeMillis());
        editor.commit();
    }

    public static boolean isRefreshNewsByExitTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        long exitTime = preferences.getLong("exit_time",0);
        // True when more than 600000 ms (10 minutes) have passed since the stored exit time;
        // exactly 10 minutes gives false, and an unset time of 0 gives true.
        return System.currentTimeMillis() - exitTime > 600000L;
    }

    public static void updateRefreshChannelTime(Context context){
        updateRefreshChannelTime(context,System.currentTimeMillis());
    }

    /**
     * Passing an older time, such as 0, makes the next isRefreshChannelListByExitTime return true.
     */
    public static void updateRefreshChannelTime(Context context,long refreshTime){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("refresh_channel_list_time",refreshTime);
        editor.commit();
    }

    public static boolean isRefreshChannelListByExitTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        long refreshChannelTime = preferences.getLong("refresh_channel_list_time",0);
        // True when more than 43200000 ms (12 hours) have passed since the last recorded refresh,
        // and also when none was ever recorded.
        return System.currentTimeMillis() - refreshChannelTime > 43200000L;
    }

    public static void saveChannelList(Context context,String channels){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("channels",channels);
        editor.commit();
    }

    public static String getCacheChannelList(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        // Gives an empty string when nothing is cached, so callers must test for emptiness rather
        // than null.
        return preferences.getString("channels","");
    }

    public static void saveLoadChannelListStatus(Context context,boolean isLoad){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bs_load_channel_list",isLoad);
        editor.commit();
    }

    public static boolean isLoadChannelList(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        // Defaults to true until saveLoadChannelListStatus stores a value.
        return preferences.getBoolean("bs_load_channel_list",true);
    }

    public static void saveDeviceIp(Context context,String ip){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bs_device_ip",ip);
        editor.commit();
    }

    public static String getDeviceIp(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        return preferences.getString("bs_device_ip","");
    }

    public static void saveSortList(Context context, String sortList){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("card_sort_list",sortList);
        editor.commit();
    }

    public static String getSortList(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        String sortList = preferences.getString("card_sort_list","");
        // An unset or empty stored list falls back to the JSON form of
        // BsSettingCardManager.CARD_LIST. The fallback is not written back, so it is rebuilt on
        // every call until saveSortList stores a non-empty string.
        if(TextUtils.isEmpty(sortList)){
            sortList = new Gson().toJson(BsSettingCardManager.CARD_LIST);
        }
        return sortList;
    }

    public static void saveTencentMMCarCodeToken(Context context, String token){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tencent_mm_car_code_token",token);
        editor.commit();
    }

    public static String getTencentMMCarCodeToken(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        return preferences.getString("tencent_mm_car_code_token", "");
    }

    //保存快速启动引导层的状态
    public static void saveQuickStartGuidingLayerStatus(Context context, boolean isShow){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("quick_start_guiding_layer",isShow);
        editor.commit();
    }

    //是否显示快速开始的引导层
    public static boolean isShowQuickStartGuidingLayer(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        // Defaults to true, so the guide shows until saveQuickStartGuidingLayerStatus stores
        // false.
        return preferences.getBoolean("quick_start_guiding_layer",true);
    }

    public static void saveOpenUdid(Context context, String openUdid) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("params_openudid", openUdid);
        editor.commit();
    }

    public static String getOpenUdid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.mivarex.prescreen",Context.MODE_PRIVATE);
        // Gives an empty string, not null, when nothing has been saved.
        return preferences.getString("params_openudid","");
    }

}
