/*
 * Reads and writes whether each card is shown, keyed by the card's prefKey, through
 * PreferenceUtils. getCardStatus maps a key to its own getter, and setCardStatus stores a status
 * under a name derived from the key.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivarex.prescreen.util.FormatCardStatusUtils;
import com.mivarex.prescreen.util.PreferenceUtils;

import java.util.ArrayList;

public class CardStatusUtil {

    private static final String TAG = "PA.CardStatusUtil";
    //控制默认关闭策略添加
    private static final ArrayList<String> mDefaultCloseList = new ArrayList<>();
    private static boolean sIsCTAOpen = true;

    private CardStatusUtil() {

    }

    public static boolean isCardDefaultClose(String prefKey) {
        return mDefaultCloseList.contains(prefKey);
    }

    /**
     * 获取settings数据库控制的展示情况，true代表展示，false不展示
     *
     * @param key 卡片的prefKey值
     * @return true：设置选择为展示 ，false：为不显示
     */
    public static boolean getCardStatus(Context context, String key) {
        // Starts as false, which is what a null context, an empty key or any key outside the
        // switch returns; for example, "unknown" gives false without touching preferences.
        boolean status = false;
        if (context == null || TextUtils.isEmpty(key)) {
            return status;
        }
        switch (key) {
            // Each case delegates to its own PreferenceUtils getter; a card key without a case
            // here always reads as hidden.
            case "quick_start":
                status = PreferenceUtils.getContentManagerShortCut(context);
                break;
            case "recent_games":
                status = PreferenceUtils.getContentManagerRecentGame(context);
                break;
            case "news_game_express":
                status = PreferenceUtils.getContentManagerNewGameExpress(context);
                break;
            case "games_statistics":
                status = PreferenceUtils.getContentManagerGameStatistics(context);
                break;
            case "news_game":
                status = PreferenceUtils.getContentManagerNewsGame(context);
                break;
            case "game_gifts":
                status = PreferenceUtils.getContentManagerGameGifts(context);
                break;
            case "wxa_app":
                status = PreferenceUtils.getContentManagerWxaApp(context);
                break;
            case "game_benefits":
                status = PreferenceUtils.getContentManagerGameBenefits(context);
                break;
            default:
                break;
        }
        return status;
    }


    public static void setCardStatus(Context context, String key, boolean status) {
        // A null context or an empty key returns without saving.
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The key passes through FormatCardStatusUtils.formatCardKey, and the result names the
        // stored setting.
        PreferenceUtils.saveSettingsContentManager(context,
                FormatCardStatusUtils.formatCardKey(key), status);
    }


    public static void clearData(Context context) {
        return;
    }
}
