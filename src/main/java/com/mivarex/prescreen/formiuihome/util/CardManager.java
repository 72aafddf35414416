/*
 * Registers at class load the card sources the screen can show, each tying an id to a layout
 * resource, a view class, a preference key and a default-enabled flag. The same flavor check as
 * the settings list picks four or five sources. The class also starts and stops the two broadcast
 * receivers that refresh cards, and derives the set of view types from the sources.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.content.Context;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.PALog;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.receiver.NewGameExpressReceiver;
import com.mivarex.prescreen.formiuihome.receiver.QuickStartViewReceiver;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.GameBenefitsCardView;
import com.mivarex.prescreen.view.GameGiftsCardView;
import com.mivarex.prescreen.view.GameStatisticsView;
import com.mivarex.prescreen.view.NewGameExpressView;
import com.mivarex.prescreen.view.RecentGamesView;
import com.mivarex.prescreen.view.WxaAppCardView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * @title: 卡片总管理，来源的构建，卡片属性的管理
 */
public class CardManager {
    private static final String TAG = "CardManager";

    /**
     * Same constants in the same order as the settings enum, so ordinal ids match across the two
     * lists; changing the order here alone breaks that match.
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
     * 卡片的集合
     */
    public static ArrayList<CardSource> CARD_SOURCE_LIST = new ArrayList<>();

    static {
        // Four sources, with ids 3, 1, 2 and 4 in list order.
        if (Utils.isForTencent()) {
            addSource(CARD_SOURCE_ID.GAME_GIFTS.ordinal(),
                    R.layout.game_gifts_card_view,
                    GameGiftsCardView.class,
                    "game_gifts",
                    true);
            addSource(CARD_SOURCE_ID.RECENT_GAMES.ordinal(),
                    R.layout.recent_games_view,
                    RecentGamesView.class,
                    "recent_games",
                    true);
            addSource(CARD_SOURCE_ID.GAME_STATISTICS.ordinal(),
                    R.layout.game_statistics_view,
                    GameStatisticsView.class,
                    "games_statistics",
                    true);
            addSource(CARD_SOURCE_ID.WXA_APP.ordinal(),
                    R.layout.wxa_app_card_view,
                    WxaAppCardView.class,
                    "wxa_app",
                    true);
        } else {
            // Five sources, with ids 6, 1, 0, 4 and 2 in list order; their prefKeys equal the keys
            // of the matching settings entries.
            addSource(CARD_SOURCE_ID.GAME_BENEFITS.ordinal(),
                    R.layout.game_benefits_card_view,
                    GameBenefitsCardView.class,
                    "game_benefits",
                    true);
            addSource(CARD_SOURCE_ID.RECENT_GAMES.ordinal(),
                    R.layout.recent_games_view,
                    RecentGamesView.class,
                    "recent_games",
                    true);

            addSource(CARD_SOURCE_ID.NEWS_GAME_EXPRESS.ordinal(),
                    R.layout.new_game_express_views,
                    NewGameExpressView.class,
                    "news_game_express",
                    true);

            addSource(CARD_SOURCE_ID.WXA_APP.ordinal(),
                    R.layout.wxa_app_card_view,
                    WxaAppCardView.class,
                    "wxa_app",
                    true);
            addSource(CARD_SOURCE_ID.GAME_STATISTICS.ordinal(),
                    R.layout.game_statistics_view,
                    GameStatisticsView.class,
                    "games_statistics",
                    true);
        }
    }

    /**
     * Both receivers share one try, so if the first registration throws, the second is skipped and
     * only a log line records it.
     */
    public static void registerCardReceiver(Context context) {
        try {
            QuickStartViewReceiver.getInstance(context).registerReceiver();
            NewGameExpressReceiver.getInstance(context).registerReceiver();
        } catch (Exception e) {
            PALog.e(TAG, "registerCardReceiver e" + e.getMessage());
        }
    }

    /**
     * Same single try as registration. Unregistering a receiver that was never registered throws
     * IllegalArgumentException on Android; that exception lands here and also skips the second
     * receiver.
     */
    public static void unRegisterCardReceiver(Context context) {
        try {
            QuickStartViewReceiver.getInstance(context).unregisterReceiver();
            NewGameExpressReceiver.getInstance(context).unregisterReceiver();
        } catch (Exception e) {
            PALog.e(TAG, "unRegisterCardReceiver e" + e.getMessage());
        }
    }


    private static void addSource(int id, int layoutId, Class<?> clazz, String prefKey, boolean defaultEnabled) {
        CardSource source = new CardSource(id, layoutId, clazz, prefKey, defaultEnabled);
        CARD_SOURCE_LIST.add(source);
    }


    /**
     * Collects each source's getResId into a HashSet, so repeated values collapse; the five-source
     * branch gives at most five entries, in no fixed order.
     */
    public static Collection<Integer> getCardViewTypes() {
        HashSet<Integer> types = new HashSet<>();
        for (CardSource source : CARD_SOURCE_LIST) {
            types.add(source.getResId());
        }
        return types;
    }

}
