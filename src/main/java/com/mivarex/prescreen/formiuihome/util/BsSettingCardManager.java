/*
 * Builds, once at class load, the list of card settings entries, each with an id, title and
 * summary string resources, a default-enabled flag and a preference key. A flavor check in Utils
 * decides the entries and their order: one branch adds four, the other six. Lookups scan the list
 * by id or by key. CardViewUtils serializes this list as the fallback card order, so insertion
 * order here is the default display order.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.text.TextUtils;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.module.BsSettingItem;
import com.mivarex.prescreen.util.Utils;

import java.util.ArrayList;

/**
 * @title: 卡片总管理，来源的构建，卡片属性的管理
 */
public class BsSettingCardManager {
    private static final String TAG = "SettingCardManager";

    /**
     * Ids come from ordinal(), so NEWS_GAME_EXPRESS is 0 and GAME_BENEFITS is 6; reordering or
     * inserting constants changes every id. CardManager declares a separate enum with the same
     * constants, and ids from the two agree only while both keep the same order.
     */
    public enum CARD_SOURCE_ID {
        //新游先看
        NEWS_GAME_EXPRESS,
        //最近游戏
        RECENT_GAMES,
        //游戏统计
        GAME_STATISTICS,
        //游戏礼包
        GAME_GIFTS,
        //小程序
        WXA_APP,
        //游戏资讯
        NEWS_GAME,
        //新游优惠
        GAME_BENEFITS,
    }

    /**
     * 控制策略添加
     */
    public static ArrayList<BsSettingItem> CARD_LIST = new ArrayList<>();

    static {
        // List order follows these calls; this branch yields ids 3, 1, 2 and 4.
        if (Utils.isForTencent()) {
            addSettingItem(CARD_SOURCE_ID.GAME_GIFTS.ordinal(),
                    R.string.game_gifts,
                    R.string.bs_settings_game_gifts_desc,
                    true, "game_gifts");
            addSettingItem(CARD_SOURCE_ID.RECENT_GAMES.ordinal(),
                    R.string.recent_games,
                    R.string.bs_settings_recent_games_desc,
                    true,
                    "recent_games");
            addSettingItem(CARD_SOURCE_ID.GAME_STATISTICS.ordinal(),
                    R.string.game_statistics,
                    R.string.bs_settings_game_statistics_desc,
                    true,
                    "games_statistics");
            addSettingItem(CARD_SOURCE_ID.WXA_APP.ordinal(),
                    R.string.bs_settings_wxa_app,
                    R.string.bs_settings_wxa_app_desc,
                    true,
                    "wxa_app");
        } else {
            // This branch adds six entries whose ids, in order, are 6, 1, 0, 4, 2 and 5.
            addSettingItem(CARD_SOURCE_ID.GAME_BENEFITS.ordinal(),
                    R.string.game_benefits,
                    R.string.bs_settings_game_benefits_desc,
                    true,
                    "game_benefits");
            addSettingItem(CARD_SOURCE_ID.RECENT_GAMES.ordinal(),
                    R.string.recent_games,
                    R.string.bs_settings_recent_games_desc,
                    true,
                    "recent_games");

            addSettingItem(CARD_SOURCE_ID.NEWS_GAME_EXPRESS.ordinal(),
                    R.string.new_game_express,
                    R.string.bs_settings_new_game_express_desc,
                    true,
                    "news_game_express");
            addSettingItem(CARD_SOURCE_ID.WXA_APP.ordinal(),
                    R.string.bs_settings_wxa_app,
                    R.string.bs_settings_wxa_app_desc,
                    true,
                    "wxa_app");
            addSettingItem(CARD_SOURCE_ID.GAME_STATISTICS.ordinal(),
                    R.string.game_statistics,
                    R.string.bs_settings_game_statistics_desc,
                    true,
                    "games_statistics");
            addSettingItem(CARD_SOURCE_ID.NEWS_GAME.ordinal(),
                    R.string.news_title,
                    R.string.bs_settings_news_desc,
                    true,
                    "news_game");
        }
    }


    /**
     * Only appends; nothing removes duplicate ids or keys, so a repeated entry would be shadowed
     * by the first match in the lookups below.
     */
    private static void addSettingItem(int id, int titleId, int summaryId, boolean defaultEnabled, String prefKey) {
        BsSettingItem item = new BsSettingItem(
                id, titleId, summaryId, defaultEnabled, prefKey);
        CARD_LIST.add(item);
    }


    /**
     * Linear scan that returns the first item with a matching id, or null. For example, 2 finds
     * the statistics entry, and 3 returns null on the branch that never adds game gifts.
     */
    public static BsSettingItem getSettingItemById(int uniqueId) {
        for (BsSettingItem source : CARD_LIST) {
            if (uniqueId == source.getId()) {
                return source;
            }
        }
        return null;
    }


    /**
     * TextUtils.equals compares without throwing on null; a null key returns null because every
     * key added above is non-null.
     */
    public static BsSettingItem getSettingItemByKey(String preKey) {
        for (BsSettingItem source : CARD_LIST) {
            if (TextUtils.equals(source.getPrefKey(), preKey)) {
                return source;
            }
        }
        return null;
    }


}
