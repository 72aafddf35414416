/*
 * Translates between card ids and their "opened" settings keys, and turns integer status codes for
 * the game-gifts and wxa_app cards into message keys. formatCardKey and formatSettingsCardKey are
 * inverse switches over the same eight cards, and each returns an empty string for any key it does
 * not list. The two status methods return only the String constants declared here, and each falls
 * back to DEFAULT_STATUS for an unlisted code. Every method is static, and none keeps state, so
 * calls can be made in any order.
 */
package com.mivarex.prescreen.util;

public class FormatCardStatusUtils {

    /**
     * Both status methods return this for any code their switch does not list, so a new code shows
     * the loading state until it gets its own case.
     */
    public static final String DEFAULT_STATUS = "card_loading";

    public static final String GAME_BENEFITS_EXPAND_MSG = "game_benefits_expand";
    public static final String GAME_BENEFITS_LOAD_FAIL_RELOAD_MSG = "game_benefits_load_fail_reload";

    /**
     * Callers receive the string values rather than the constant names, so renaming a constant
     * leaves the output alone but editing a value changes what callers see.
     */
    public static final String GAME_GIFTS_ONE_GIFT_MSG = "one_gift";
    public static final String GAME_GIFTS_TWO_GIFTS_MSG = "two_gifts";
    public static final String GAME_GIFTS_NETWORK_ERROR_MSG = "network_error";
    public static final String GAME_GIFTS_CHECK_NETWORK_MSG = "network_error_check";
    public static final String GAME_GIFTS_RELOAD_MSG = "network_error_relaod";
    public static final String GAME_GIFTS_UNKONW_ERROR_MSG = "unknow_fail";
    public static final String GAME_GIFTS_NO_TENCENT_GAMES_MSG = "no_tencent_games";
    public static final String GAME_GIFTS_TENCENT_GAME_NO_GIFTS_MSG = "no_game_gifts";
    public static final String GAME_GIFTS_NO_INTERNET_PERMISSION_MSG = "no_internet_permission";
    public static final String GAME_GO_TO_WELFARE_CENTER_MSG = "go_to_welfare_center";

    /**
     * Message keys for the wxa_app card; formatWxaAppCardStatus returns a subset of this group.
     */
    public static final String WXA_APP_HAVE_DATAS_MSG = "have_wxa_app";
    public static final String WXA_APP_MORE_DATAS_MSG = "more_wxa_app";
    public static final String WXA_APP_NO_DATAS_MSG = "no_wxa_app";
    public static final String WXA_APP_NO_INSTALL_WECHAT_MSG = "not_install";
    public static final String WXA_APP_NOT_LOGIN_MSG = "not_login";
    public static final String WXA_APP_NO_CONNECTED_NETWORK_MSG = "wxa_app_no_connected_network";
    public static final String WXA_APP_NO_CONNECTED_NETWORK_RELOAD_MSG = "wxa_app_reload_data";
    public static final String WXA_APP_NO_CONNECTED_NETWORK_CHECK_MSG = "wxa_app_check_network";
    public static final String WXA_APP_NO_USER_PERMISSION_MSG = "no_user_permission";
    public static final String WXA_APP_API_SUPPORT_LEVEL_MSG = "api_support_level";
    public static final String WXA_APP_NULL_APPINFO_MSG = "not_start";
    public static final String WXA_APP_GET_FAILED_MSG = "get_wxa_info_failed";
    public static final String WXA_APP_GET_FAILED_RELOAD_MSG = "get_wxa_info_failed_reload_data";
    public static final String WXA_APP_GET_FAILED_CHECK_MSG = "get_wxa_info_failed_check_network";

    // Maps a card id to its "opened" settings key.
    public static String formatCardKey(String cardKey) {
        // A String switch throws NullPointerException on null, so the id must be non-null; an
        // unlisted id yields an empty string rather than an exception.
        switch (cardKey) {
            case "quick_start":
                return "bs_is_opened_shortcut";
            case "recent_games":
                return "bs_is_opened_recent_game";
            case "news_game_express":
                // This value contains spaces and capitals, and it must match the case in
                // formatSettingsCardKey exactly or the round trip back to "news_game_express"
                // fails.
                return "bs_is_opened_New Game Express";
            case "games_statistics":
                return "bs_is_opened_game_statistics";
            case "game_gifts":
                return "bs_is_opened_game_gifts";
            case "wxa_app":
                return "bs_is_opened_wxa_app";
            case "game_benefits":
                return "bs_is_opened_game_benefits";
            // formatSettingsCardKey maps this key back to "news_game".
            case "news_game":
                return "bs_is_opened_game_game_news";
            default:
                return "";
        }
    }

    // Maps a settings key back to its card id.
    public static String formatSettingsCardKey(String cardKey) {
        // This is the exact inverse of formatCardKey for its eight cards; for example,
        // "bs_is_opened_recent_game" gives "recent_games". An unknown key gives an empty string,
        // and null throws as in formatCardKey.
        switch (cardKey) {
            case "bs_is_opened_shortcut":
                return "quick_start";
            case "bs_is_opened_recent_game":
                return "recent_games";
            case "bs_is_opened_New Game Express":
                return "news_game_express";
            case "bs_is_opened_game_statistics":
                return "games_statistics";
            case "bs_is_opened_game_gifts":
                return "game_gifts";
            case "bs_is_opened_wxa_app":
                return "wxa_app";
            case "bs_is_opened_game_benefits":
                return "game_benefits";
            case "bs_is_opened_game_game_news":
                return "news_game";
            default:
                return "";
        }
    }

    // Positive values are gift counts, negative values are error states.
    public static String formatGameGiftsCardStatus(int status){
        String msg;
        // Only 1 and 2 have their own message. A count of 3 or more, and also 0 and -1, falls to
        // DEFAULT_STATUS, so status 3 returns "card_loading".
        switch (status) {
            case 1:
                msg = GAME_GIFTS_ONE_GIFT_MSG;
                break;
            case 2:
                msg = GAME_GIFTS_TWO_GIFTS_MSG;
                break;
            case -2:
                msg = GAME_GIFTS_NETWORK_ERROR_MSG;
                break;
            case -3:
                msg = GAME_GIFTS_NO_INTERNET_PERMISSION_MSG;
                break;
            case -4:
                msg = GAME_GIFTS_UNKONW_ERROR_MSG;
                break;
            case -5:
                msg = GAME_GIFTS_CHECK_NETWORK_MSG;
                break;
            case -6:
                msg = GAME_GIFTS_RELOAD_MSG;
                break;
            case -7:
                msg = GAME_GIFTS_NO_TENCENT_GAMES_MSG;
                break;
            case -8:
                msg = GAME_GIFTS_TENCENT_GAME_NO_GIFTS_MSG;
                break;
            default:
                msg = DEFAULT_STATUS;
        }
        return msg;
    }

    /**
     * Maps a wxa_app card status to its message key by exact match; the codes mix small signed
     * values with 12, 13, 4301 and 4302.
     */
    public static String formatWxaAppCardStatus(int status){
        String msg;
        switch (status) {
            case 1:
                msg = WXA_APP_HAVE_DATAS_MSG;
                break;
            case -1:
                msg = WXA_APP_NO_DATAS_MSG;
                break;
            case -2:
                msg = WXA_APP_NO_INSTALL_WECHAT_MSG;
                break;
            case 12:
                msg = WXA_APP_API_SUPPORT_LEVEL_MSG;
                break;
            case 4301:
                msg = WXA_APP_NO_USER_PERMISSION_MSG;
                break;
            case -3:
                msg = WXA_APP_NO_CONNECTED_NETWORK_MSG;
                break;
            // The same number means something different here than in formatGameGiftsCardStatus: -5
            // gives the reload key here but the check-network key there, so each status must go to
            // its own card's method.
            case -5:
                msg = WXA_APP_NO_CONNECTED_NETWORK_RELOAD_MSG;
                break;
            case -4:
                msg = WXA_APP_NO_CONNECTED_NETWORK_CHECK_MSG;
                break;
            case 13:
                msg = WXA_APP_NULL_APPINFO_MSG;
                break;
            case 3:
                msg = WXA_APP_NOT_LOGIN_MSG;
                break;
            case 4302:
                msg = WXA_APP_GET_FAILED_MSG;
                break;
            // Covers 0, 2 and every other unlisted code, which all return "card_loading".
            default:
                msg = DEFAULT_STATUS;
        }
        return msg;
    }

}
