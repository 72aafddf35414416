/*
 * Records pre-screen usage events and hands them to the host provider. homeEnter stores an entry
 * timestamp, and optionally a snapshot of feature switches, in the private junk_prescreen
 * preferences. homeExit reads that timestamp back, turns the elapsed milliseconds into a duration,
 * and reports it with either live switch states or the stored snapshot. The click and launch
 * methods each build a one-field JSON payload. Every public reporting method sends through
 * uploadData, which adds version fields and passes the event id and JSON text to
 * PreScreenProviderUtils.call, so an exit report needs an earlier homeEnter or nothing is sent.
 */
package com.mivarex.prescreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class JunkLogUtil {

    /**
     * First argument of the reflective JunkLog ux call in reportJunkLog; uploadData does not use
     * it.
     */
    private static final String PKG = "com_android_rom";

    private static final String GAME_STATISTICS = "game_statistics";
    private static final String RECENT_GAME = "recent_game";

    public static final String CARD_NAME_GAME_BENEFITS = "game_benefits";
    public static final String CARD_NAME_GAME_GIFTS = "game_gifts";
    public static final String CARD_NAME_WXA_APP = "wxa_app";

    /**
     * Preferences file shared by every enter, exit and card-status method here; homeExit(Context)
     * wipes all of it.
     */
    private static final String JUNK_TABLE = "junk_prescreen";
    private static final String CHANNEL = "channel";
    /**
     * Entry time in epoch milliseconds; when it is absent it reads as 0, which both exit methods
     * treat as no recorded entry.
     */
    private static final String PRESCREEN_ENTER = "prescreen_enter";

    private static final String SEARCH_ENGINE = "search_engine";
    private static final String SHORTCUT_COUNTS = "shortcut_counts";
    private static final String GAME_EXPRESS = "game_express";
    private static final String GAME_GIFTS_STATUS = "game_gifts_status";
    private static final String SHORTCUT_OPEN = "shortcut_open";
    private static final String NEWS_OPEN = "news_open";
    private static final String PRIVACY_AGREEMENT = "privacy_agreement";
    private static final String WXA_APP_STATUS = "wxa_app_status";

    /**
     * Saves a full snapshot at entry so that homeExit(Context) can report later without querying
     * the controller again.
     */
    public static void homeEnter(Context context, int shortCutCount, String channel) {
        String searchEngine = PreferenceUtils.getSearchTypeName(context);
        long time = System.currentTimeMillis();
        boolean isProtocolAgree = AssistHolderController.getInstance().isAgreeProtocolAndPolicy;

        // When the protocol is not agreed, the ternary yields isProtocolAgree itself, which is
        // false, so every switch is stored as false and the controller's switch getters are not
        // called.
        boolean isShortCutOpen = isProtocolAgree ? AssistHolderController.getInstance().isShortcutOpen() : isProtocolAgree;
        boolean isGameNewsOpen = isProtocolAgree ? AssistHolderController.getInstance().isGameNewsOpen() : isProtocolAgree;

        boolean isGameExpressOpen = isProtocolAgree ? AssistHolderController.getInstance().isNewGameExpressOpen() : isProtocolAgree;
        boolean isRecentGameOpen = isProtocolAgree ? AssistHolderController.getInstance().isRecentGamesOpen() : isProtocolAgree;
        boolean isGameStatisticsOpen = isProtocolAgree ? AssistHolderController.getInstance().isGameStatisticsOpen() : isProtocolAgree;

        SharedPreferences preferences = context.getSharedPreferences(JUNK_TABLE, Context.MODE_PRIVATE);
        // commit writes synchronously, so an exit call made right after this one reads the new
        // values.
        preferences.edit().putLong(PRESCREEN_ENTER, time)
                .putBoolean(SHORTCUT_OPEN, isShortCutOpen)
                .putBoolean(NEWS_OPEN, isGameNewsOpen)
                .putString(SEARCH_ENGINE, searchEngine)
                .putInt(SHORTCUT_COUNTS, shortCutCount)
                .putString(CHANNEL, channel)
                .putBoolean(GAME_EXPRESS, isGameExpressOpen)
                .putBoolean(JunkLogUtil.RECENT_GAME, isRecentGameOpen)
                .putBoolean(JunkLogUtil.GAME_STATISTICS, isGameStatisticsOpen)
                .putBoolean(PRIVACY_AGREEMENT, isProtocolAgree)
                .commit();

    }

    /**
     * Stores only the timestamp and leaves any other keys as they were; if they were never
     * written, homeExit(Context) falls back to its defaults.
     */
    public static void homeEnter(Context context) {
        long time = System.currentTimeMillis();
        SharedPreferences preferences = context.getSharedPreferences(JUNK_TABLE, Context.MODE_PRIVATE);
        preferences.edit().putLong(PRESCREEN_ENTER, time).commit();

    }

    /**
     * Read back by homeExit(Context, int, String), which defaults to card_loading when unset;
     * homeExit(Context) erases it with the rest of the file.
     */
    public static void saveGmaeGiftsCardStatus(Context context, String status) {
        SharedPreferences preferences = context.getSharedPreferences(JUNK_TABLE, Context.MODE_PRIVATE);
        preferences.edit().putString(GAME_GIFTS_STATUS, status).commit();
    }

    public static void saveWxaAppCardStatus(Context context, String status) {
        SharedPreferences preferences = context.getSharedPreferences(JUNK_TABLE, Context.MODE_PRIVATE);
        preferences.edit().putString(WXA_APP_STATUS, status).commit();
    }

    /**
     * Reports the duration using live controller state plus the caller's count and channel, and
     * does not clear the preferences, so a second call measures again from the same entry time.
     */
    public static void homeExit(Context context, int shortCutCount, String channel) {
        SharedPreferences preferences = context.getSharedPreferences(JUNK_TABLE, Context.MODE_PRIVATE);
        long enter = preferences.getLong(PRESCREEN_ENTER, 0);
        if (enter <= 0) {
            return;
        }

        long current = System.currentTimeMillis();

        // Skips reporting when the clock reads at or before the entry time, for example after a
        // clock change, so the duration is always positive.
        if (current <= enter) {
            return;
        }
        // Example: entered at 1,000,000 and now 1,004,500 gives a duration of 4,500 ms.
        long exit = current - enter;

        String searchEngine = PreferenceUtils.getSearchTypeName(context);
        boolean isProtocolAgree = AssistHolderController.getInstance().isAgreeProtocolAndPolicy;
        boolean isShortCutOpen = AssistHolderController.getInstance().isShortcutOpen();
        boolean isGameNewsOpen = AssistHolderController.getInstance().isGameNewsOpen();

        boolean isGameExpressOpen = AssistHolderController.getInstance().isNewGameExpressOpen();
        boolean isRecentGameOpen = AssistHolderController.getInstance().isRecentGamesOpen();
        boolean isGameStatisticsOpen = AssistHolderController.getInstance().isGameStatisticsOpen();

        boolean isGameGiftsOpen = AssistHolderController.getInstance().isGameGiftsOpen();
        boolean isWxaAppOpen = AssistHolderController.getInstance().isWxaAppOpen();

        // Card statuses come from saveGmaeGiftsCardStatus and saveWxaAppCardStatus and are
        // card_loading if those were never called.
        String giftsCardStatus = preferences.getString(GAME_GIFTS_STATUS, "card_loading");
        String wxaAppCardStatus = preferences.getString(WXA_APP_STATUS, "card_loading");

        JSONObject object = new JSONObject();
        try {
            object.put("shortcuts_state", isShortCutOpen);
            object.put("game_news_state", isGameNewsOpen);
            object.put("duration", exit);
            object.put("shortcuts_list_length", shortCutCount);
            object.put("search_engine", searchEngine);
            object.put("app_version", "4.1.0");
            object.put("channel", channel);

            object.put("game_express_stats", isGameExpressOpen);
            object.put("recent_games_stats", isRecentGameOpen);
            object.put("daily_statistics_stats", isGameStatisticsOpen);
            object.put("privacy_agreement_stats", isProtocolAgree);

            object.put("game_gifts_stats", isGameGiftsOpen);
            object.put("game_gifts_card_status", giftsCardStatus);

            object.put("wxa_app_stats", isWxaAppOpen);
            object.put("wxa_app_card_status", wxaAppCardStatus);

            // Uses the same event id as the no-argument exit overload, which sends the same fields
            // minus the gifts and mini-app ones.
            uploadData(context, 1470000L, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the exit report entirely from the snapshot written by homeEnter, then clears it.
     */
    public static void homeExit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(JUNK_TABLE, Context.MODE_PRIVATE);
        long enter = preferences.getLong(PRESCREEN_ENTER, 0);
        if (enter <= 0) {
            return;
        }

        long current = System.currentTimeMillis();

        if (current <= enter) {
            return;
        }
        long exit = current - enter;

        boolean isProtocolAgree = preferences.getBoolean(PRIVACY_AGREEMENT, false);

        // Defaults apply when only the timestamp-only homeEnter ran: shortcut, news and express
        // read as on, while recent games, statistics and privacy agreement read as off.
        boolean isShortCutOpen = preferences.getBoolean(SHORTCUT_OPEN, true);
        boolean isGameNewsOpen = preferences.getBoolean(NEWS_OPEN, true);
        String searchEngine = preferences.getString(SEARCH_ENGINE, "");
        int shortCutCounts = preferences.getInt(SHORTCUT_COUNTS, 0);
        String channel = preferences.getString(CHANNEL, "");

        boolean isGameExpressOpen = preferences.getBoolean(GAME_EXPRESS, true);
        boolean isRecentGameOpen = preferences.getBoolean(RECENT_GAME, false);
        boolean isGameStatisticsOpen = preferences.getBoolean(GAME_STATISTICS, false);

        // Clearing before upload removes the entry time, so a repeated call returns at the enter
        // check instead of reporting twice; it also drops the saved card statuses.
        preferences.edit().clear().commit();

        JSONObject object = new JSONObject();
        try {
            object.put("shortcuts_state", isShortCutOpen);
            object.put("game_news_state", isGameNewsOpen);
            object.put("duration", exit);
            object.put("shortcuts_list_length", shortCutCounts);
            object.put("search_engine", searchEngine);
            object.put("app_version", "4.1.0");
            object.put("channel", channel);

            object.put("game_express_stats", isGameExpressOpen);
            object.put("recent_games_stats", isRecentGameOpen);
            object.put("daily_statistics_stats", isGameStatisticsOpen);
            object.put("privacy_agreement_stats", isProtocolAgree);

            uploadData(context, 1470000L, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports one card tap with its name, package and status; a JSONException only prints a trace
     * and nothing is sent.
     */
    public static void cardClick(Context context, String cardName, String pkg, String status) {
        JSONObject object = new JSONObject();
        try {
            object.put("card_name", cardName);
            object.put("package", pkg);
            object.put("card_status", status);
            uploadData(context, 1470011L, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clickLog(Context context, String icon) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("icon_url", icon);
            uploadData(context, 1470001L, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The title is stored under the key channel, not title.
     */
    public static void newsClick(Context context, String title) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", title);
            uploadData(context, 1470002L, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void shortcutClick(Context context, String component) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shortcut_id", component);
            uploadData(context, 1470003L, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void startRecentGame(Context context, String packageName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package", packageName);
            uploadData(context, 1470009L, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Reports directly through the hidden android.util.JunkLog API via reflection
    private static void reportJunkLog(String eventId,
                                      JSONObject eventJson, boolean isRealTime) {
        String param;
        try {
            Class<?> clazz = null;
            if (eventJson != null) {
                eventJson.put("app_version_name", "4.1.0");
                eventJson.put("app_version_code",
                        2040010000);
            }
            param = eventJson.toString();

            clazz = Class.forName("android.util.JunkLog");
            Method method = clazz.getDeclaredMethod("ux", String.class,
                    String.class, String.class, boolean.class);
            // ux is invoked as a static method, hence the null receiver; the payload string
            // already carries the two version fields added above.
            method.invoke(null, PKG, eventId, param, isRealTime);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds app_version_name and app_version_code to the payload, then asks the provider's
     * upload_data method to send it.
     */
    private static void uploadData(Context context, long eventId, JSONObject eventJson) {
        try {
            if (eventJson != null) {
                eventJson.put("app_version_name", "4.1.0");
                eventJson.put("app_version_code",
                        2040010000);
            }

            // The provider receives the numeric event id and the JSON text under these two Bundle
            // keys, with no extra string argument.
            Bundle args = new Bundle();
            args.putLong("upload_data_event_id", eventId);
            args.putString("upload_data_event_private_content", eventJson.toString());
            PreScreenProviderUtils.call(context, "upload_data", null, args);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
