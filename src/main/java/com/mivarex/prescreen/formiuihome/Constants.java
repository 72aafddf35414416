/*
 * Holds the shared keys and codes that callers compare against: card type names, intent action
 * strings, content query and method names, preference keys and JSON field names. Nested interfaces
 * group related sets so callers can reference them as, for example, SmsService.DbJsonField.CINEMA.
 * Fields in an interface are implicitly public static final, and these are compile-time constants.
 * Their values are therefore copied into each class that uses them, so changing one only takes
 * effect in classes recompiled against it.
 */
package com.mivarex.prescreen.formiuihome;

public interface Constants {
    String CARD_SORT_LIST = "card_sort_list";
    int SETTINGS_BUTTON_MARGIN = 34;
    String CONTENT_APPS_QUERY = "apps_query";
    String SETTING_ICON_SHOW = "apps";
    String ACTION_SHORTCUT_UPDATE = "jui.intent.action.SHORTCUT_UPDATE";
    String PKG_NAME = "com.miui.personalassistant";

    /**
     * Each CARD_TYPE_ value is a distinct string, so a card kind can be identified by a single
     * equals check against one of them; compare with equals, not ==.
     */
    String CARD_TYPE_WIDGET = "widget";
    String CARD_TYPE_EXPRESS = "express";
    String CARD_TYPE_TAXIUBER = "taxiuber";
    String CARD_TYPE_SMS_GROUP = "sms_group";
    String CARD_TYPE_GROUPTYPE = "type";
    String CARD_TYPE_SMS_TICKET = "sms_ticket";
    String CARD_TYPE_SMS_MOVIE = "sms_movie";
    String CARD_TYPE_GUIDE = "guide";
    String CARD_TYPE_CUSTOM = "custom";
    String CARD_TYPE_SUGGESTION = "suggestion";
    String CARD_TYPE_MAP = "map";
    String CARD_TYPE_AGENDA = "agenda";
    String CARD_TYPE_GREETING = "daily_greeting";
    String CARD_TYPE_CTA = "cta";
    String CARD_TYPE_DUOKAN = "duokan";
    String CARD_TYPE_SPORT = "sport";
    String CARD_TYPE_MUSIC = "music";
    String CARD_TYPE_UNUSUAL_WEATHER = "unusual_weather";

    String MAP_TYPE_HOME = "home";
    String MAP_TYPE_OFFICE = "office";

    String QUERY_LIMIT = "limit";
    /**
     * These two action values are plain words, unlike the dotted intent action names around them.
     * Code matching on them must use exactly these strings.
     */
    String ACTION_CLEAR_NORESUTE_PAGE = "clear_no_result_page";
    String ACTION_NORESUTE_WHEN_DONE = "notify_no_result_when_done";
    String ACTION_PRESCREEN_SETTINGS = "com.mivarex.prescreen.action.SettingsActivity";

    String CONTENT_EXPRESS_QUERY = "express_query";
    String CONTENT_RECHARGE_QUERY = "recharge_query";
    String METHOD_EXPRESS_PICKUP_CODE = "express_pickup_code";
    String PARAMS_OPENUDID = "params_openudid";
    String TENCENT_MM_CAR_CODE_TOKEN = "tencent_mm_car_code_token";

    String QUICK_START_GUIDING_LAYER = "quick_start_guiding_layer";
    String GUIDE_PRIVACY = "https://api.assistant.miui.com/guide/privacy";
    /**
     * Holds the one-character string "0", not the number zero or an empty string, so compare it
     * with equals against string data.
     */
    String emptyData = "0";
    /**
     * Application package names kept as plain strings; they must match the installed package name
     * exactly, including case.
     */
    String mapBaidu = "com.baidu.BaiduMap";
    String mapAutoNavi = "com.autonavi.minimap";
    /**
     * Intent action strings: a sender and a receiver only meet when both use the identical string.
     */
    String ACTION_MINUS_SCREEN_ONRESUME = "miui.intent.action.MINUS_SCREEN_ONRESUME";
    String ACTION_MINUS_SCREEN_ON_LAYOUT_CHANGED ="miui.intent.action.MINUS_SCREEN_ONLAYOUT_CHANGED";
    String ACTION_MINUS_SCREEN_NOTIFY = "miui.intent.action.MINUS_SCREEN_UPDATE";
    /**
     * Ends with a slash, so a path segment can be appended directly to form a content URI, e.g.
     * URI_ASSIST_PROVIDER + "path".
     */
    String URI_ASSIST_PROVIDER="content://personal_assistant/";
    String ACTION_NEW_GAME_EXPRESS_REFRESH = "jui.intent.action.ACTION_NEW_GAME_EXPRESS_REFRESH";
    String NEW_GAME_EXPRESS_CLEAR_DATA = "new_game_express_clear_data";
    String NEW_GAME_EXPRESS_REFRESH_DATA = "new_game_express_refresh_data";
    String stepPkgSport = "com.xiaomi.hm.health";
    String stepPkgVip = "com.xiaomi.vip";
    String KEY_RECENT_GAMES = "recent_games";
    String KEY_NEWS_GAME = "news_game";
    String KEY_NEWS_GAME_EXPRESS = "news_game_express";
    String KEY_GAME_BENEFITS = "game_benefits";
    String KEY_GAME_GIFTS = "game_gifts";
    String KEY_GAME_STATISTICS = "games_statistics";
    String KEY_QUICK_START = "quick_start";
    String KEY_WXA_APP = "wxa_app";
    String ACTION_MINUS_SCREEN_PLAY_ANIMATION = "miui.intent.action.MINUS_SCREEN_PLAY_ANIMATION";
    String ACTION_MINUS_SCREEN_UPDATE_BALL_HIDE = "miui.intent.action.MINUS_SCREEN_UPDATE_BALL_HIDE";
    String ACTION_MINUS_SCREEN_UPDATE_CARD_MAP = "miui.intent.action.MINUS_SCREEN_UPDATE_CARD_MAP";


    /**
     * Package name, activity class name and two view id names of one external app, kept together
     * because they describe the same screen.
     */
    interface WatchedComponents {
        String APP_TAOBAO = "com.taobao.taobao";
        String ACTIVITY_TAOBAO = "com.taobao.cainiao.logistic.LogisticDetailActivity";
        String VIEW_ID_TAOBAO_AGENT = "tv_logistic_company";
        String VIEW_ID_TAOBAO_ORDER_NUMBER = "tv_logistic_waybill_number";
    }

    interface AssistantInfoTags {
        String LABEL = "label";
        String ID = "id";
        String AUTHORITY = "authority";
        String PATH = "path";
        String INFO = "info";
        String NAME = "name";
        String STYLE_NAME = "style_name";
        String PACKAGE_NAME = "package_name";
        String WEIGHT = "weight";
    }

    /**
     * The three indexes cover positions 0, 1 and 2. Dialog order follows these values, not the
     * order in which they are declared.
     */
    interface Payment {
        int DIALOG_INDEX_ALIPAY = 2;
        int DIALOG_INDEX_MMS = 0;
        int DIALOG_INDEX_WECHAT = 1;
    }

    /**
     * The RAW_SMS_CALLTYPE_ values 1 and 2 equal TRAIN_TICKET_VALUE and AIRPLANE_TICKET_VALUE, so
     * they belong to a separate code space and must not be compared across groups.
     */
    interface SmsService {
        int AIRPLANE_TICKET_VALUE = 2;
        int GROUP_BUYING = 9;
        int MOVIE_TICKET = 10;
        int RAW_SMS_CALLTYPE_ACTIVITY = 1;
        int RAW_SMS_CALLTYPE_CALL = 2;
        int TRAIN_TICKET_VALUE = 1;

        /**
         * Keys into stored JSON records; the numbered fields give fixed slots 1 to 3 for codes and
         * passengers, so a fourth entry has no key here.
         */
        interface DbJsonField {
            String CINEMA = "cinema";
            String CODE_NAME = "code_name";
            String CODE_NUMBER1 = "code_number1";
            String CODE_NUMBER2 = "code_number2";
            String CODE_NUMBER3 = "code_number3";
            String FIELD_AIRLINE_COMPANY = "field_airline_company";
            String FIELD_AIRLINE_PASSENGER1 = "field_airline_passenger1";
            String FIELD_AIRLINE_PASSENGER2 = "field_airline_passenger2";
            String FIELD_AIRLINE_PASSENGER3 = "field_airline_passenger3";
            String FIELD_ARRIVE_AIRPORT = "field_arrive_airport";
            String FIELD_ARRIVE_CITY = "field_arrive_city";
            String FIELD_ARRIVE_TIME = "field_arrive_time";
            String FIELD_FLIGHT_NUMBER = "field_flight_number";
            String FIELD_TAKEOFF_AIRPORT = "field_takeoff_airport";
            String FIELD_TAKEOFF_CITY = "field_takeoff_city";
            String FIELD_TAKEOFF_DATE= "field_takeoff_date";
            String FIELD_TAKEOFF_TIME = "field_takeoff_time";
            String GOODS_NAME = "goods_name";
            String GROUP_PHONE_NUMBER = "group_phone_number";
            String MILLIS = "millis";
            String MOVIE_NAME = "movie_name";
            String MOVIE_TIME = "movie_time";
            String OTHER_NAME = "other_name";
            String OTHER_NUMBER = "other_number";
            String PLATFORM = "platform";
            String SMS_PHONE_NUMBER = "sms_phone_number";
            String TICKETS_INFO = "tickets_info";
            String VALIDITY = "validity";

        }

    }

    /**
     * URI ends in "?", so query pairs built from keys such as DROPOFF_LAT can be appended directly
     * as key=value joined by "&".
     */
    interface TaxiUber {
        String ACTION = "action";
        String DROPOFF_ADDRESS = "dropoff[formatted_address]";
        String DROPOFF_LAT = "dropoff[latitude]";
        String DROPOFF_LNG = "dropoff[longitude]";
        String LINK_TEXT = "link_text";
        String PARTNER_DEEPLINK = "partner_deeplink";
        String PICKUP = "pickup";
        String PRODUCT_ID = "product_id";
        String URI = "uber://?";
    }
}
