/*
 * Reports user actions in the prescreen to a system reporting content provider, and only on builds
 * where Utils.isForTencent() is true. Each public method picks an event id and, when there are
 * details, packs them into a small JSON object whose text becomes the params column. report then
 * inserts one row per event on the TaskManager network executor, so callers return without waiting
 * for the insert. The home-entry report is also gated by a timestamp kept in its own preferences
 * file.
 */
package com.mivarex.prescreen.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.mivarex.prescreen.core.TaskManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯账号体系下，负一屏模块上报相关接口操作的工类
 */
public class TencentReportUtils {

    private static final String TAG = "TencentReportUtils";
    /**
     * Content URI of the provider that receives each event row.
     */
    private static final String URL_REPORT = "content://com.tencent.mia.reportservice.api.authority/sysuseraction";
    private static final String EVENT_NAME_PRESCREEN = "negative_screen";

    private static final String KEY_EVENT_NAME = "eventName";
    private static final String KEY_EID = "eid";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_SN = "sn";
    private static final String KEY_PARAMS = "params";

    /**
     * Preferences file and key for the entry time that enterPrescreenHome checks; this file is
     * separate from the main settings file.
     */
    private static final String JUNK_TABLE = "junk_prescreen";
    private static final String PRESCREEN_ENTER = "prescreen_enter";

    // 快捷键相关
    private static final String KEY_SHORTCUT_EID = "click_shortcut";
    private static final String KEY_SHORTCUT_EDIT_EID = "click_shortcut_edit";
    private static final String KEY_SHORTCUT_FUNCTION = "function";
    private static final String KEY_SHORTCUT_POSITION = "position";
    // 福利
    private static final String KEY_WELFARE_GAME_EID = "click_welfare_game";
    private static final String KEY_WELFARE_MORE_EID = "click_welfare_more";
    /**
     * Welfare and recent-game events share the "game" and "position" field names, so only the
     * event id tells them apart.
     */
    private static final String KEY_WELFARE_GAME_NAME = "game";
    private static final String KEY_WELFARE_GAME_POSITION = "position";
    // 游戏
    private static final String KEY_RECENT_GAME_EID = "click_recent_game";
    private static final String KEY_RECENT_GAME_NAME = "game";
    private static final String KEY_RECENT_GAME_POSITION = "position";
    // 空间
    private static final String KEY_MINIAPP_NAME = "miniapp";
    private static final String KEY_MINIAPP_POSITION = "position";
    private static final String KEY_RECENT_MINIAPP_EID = "click_miniapp_recent";
    private static final String KEY_MINE_MINIAPP_EID = "click_mini_mine";
    private static final String KEY_INIAPP_UNFOLD_EID = "click_mini_unfold";
    // 进入负一屏首页
    private static final String KEY_ENTER_HOME_EID = "enter_minusonescreen_home";

    /**
     * 进入负一屏首页，统计上报
     */
    public static void enterPrescreenHome(final Context context){
        SharedPreferences preferences = context.getSharedPreferences(JUNK_TABLE, Context.MODE_PRIVATE);
        long enterTime = preferences.getLong(PRESCREEN_ENTER, 0);
        // An unset or 0 entry time means no report. The time is read but never updated here, so
        // once it is older than 3 s every call reports again.
        if (enterTime > 0) {
            // 时间超过3s才进行上报
            long time = System.currentTimeMillis();
            if (time - enterTime > 3000) {
                report(context, KEY_ENTER_HOME_EID, "");
            }
        }
    }

    /**
     * 快捷键
     */
    public static void clickShortcut(final Context context, String function, int position) {
        // Becomes a JSON object with "function" and "position" fields; if a put throws, the stack
        // trace is printed and no event is sent.
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_SHORTCUT_FUNCTION, function);
            object.put(KEY_SHORTCUT_POSITION, position);
            report(context, KEY_SHORTCUT_EID, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clickShortcutEdit(Context context) {
        report(context, KEY_SHORTCUT_EDIT_EID, "");
    }

    /**
     * 福利
     */
    public static void clickWelfareGame(Context context, String gameName, int position) {
        // Same payload shape as the recent-game event, sent under the welfare event id.
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_WELFARE_GAME_NAME, gameName);
            object.put(KEY_WELFARE_GAME_POSITION, position);
            report(context, KEY_WELFARE_GAME_EID, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clickWelfareMore(Context context) {
        report(context, KEY_WELFARE_MORE_EID, "");
    }

    /**
     * 空间，isRecent：true，最近；false，我的
     */
    public static void clickMiniApp(Context context, boolean isRecent, String miniappName, int position) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_MINIAPP_NAME, miniappName);
            object.put(KEY_MINIAPP_POSITION, position);
            // One method serves both lists: isRecent picks the recent or the mine event id, and
            // the payload fields are the same either way.
            report(context, isRecent ? KEY_RECENT_MINIAPP_EID : KEY_MINE_MINIAPP_EID, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clickMiniUnfold(Context context) {
        report(context, KEY_INIAPP_UNFOLD_EID, "");
    }

    /**
     * 游戏
     */
    public static void clickRecentGame(Context context, String gameName, int position) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_RECENT_GAME_NAME, gameName);
            object.put(KEY_RECENT_GAME_POSITION, position);
            report(context, KEY_RECENT_GAME_EID, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void report(final Context context, final String eid, final String params) {
        // 只有腾讯定制版才上报
        if (!Utils.isForTencent()) {
            return;
        }

        // The captured context is used later on the executor's thread, after this method has
        // already returned.
        TaskManager.getDefault().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                long id = Thread.currentThread().getId();
                ContentValues values = new ContentValues();
                // Every row carries the same event name, so eid is what tells the events apart;
                // imei and sn are always sent as empty strings.
                values.put(KEY_EVENT_NAME, EVENT_NAME_PRESCREEN);
                values.put(KEY_EID, eid);
                values.put(KEY_IMEI, "");
                values.put(KEY_SN, "");
                values.put(KEY_PARAMS, params);
                Log.d(TAG, "TencentReportUtils -> report: id=" + id + "---eid=" + eid + "---params=" + params);
                // The insert result is not checked, and any failure cannot reach the caller, which
                // has already returned.
                context.getContentResolver().insert(Uri.parse(URL_REPORT), values);
            }
        });
    }

}
