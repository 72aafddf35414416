/*
 * Lets another process read and change this app's card settings, news channels, quick starts and
 * Wxa data through a ContentProvider. Almost all traffic goes through call(). The method string
 * picks a switch case that reads or writes PreferenceUtils, QuickStartRepository, the analytics
 * agent, the update library or MMOpenApiHelper, and answers with a Bundle keyed by the public
 * constants. query() serves only the quick-start URI, and the other CRUD methods do nothing.
 * GET_WXA_LIST_INFO caches a token through checkTencentMMCarCode, and OPEN_CAR reads that cached
 * token, so OPEN_CAR only launches after a list fetch has found a match.
 */
package com.mivarex.prescreen.formiuihome.provider;

import android.app.ActivityOptions;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivarex.analyticssdk.BsEventAgent;
import com.mivarex.appupdate.feature.upgrade.VersionCheckListener;
import com.mivarex.appupdate.main.BsUpgrade;
import com.mivarex.appupdate.main.BsuSpace;
import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.settings.SettingsActivity;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.wxa.api.MMOpenApiHelper;
import com.mivarex.prescreen.wxa.entity.WxaInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Callers must use the method names and extra keys below exactly, because call() matches them with
 * string equality in a switch.
 */
public class PreScreenProvider extends ContentProvider {
    private static final String TAG = "PreScreenProvider";

    //Card state
    public static final String QUERY_CARD_STATE = "query_card_state";
    public static final String SAVE_CARD_STATE = "save_card_state";
    /**
     * Holds an ArrayList of fixed strings, one for each enabled card switch; the agreement flag
     * travels separately under the next key.
     */
    public static final String EXTRA_CARD_SWITCH_STATE = "ex_card_switch_state";
    public static final String EXTRA_AGREE_PROTOCOL_AND_POLICY = "ex_agree_protocol_and_policy";
    /**
     * Its answer is stored under the literal key "card_sort_list", not under a constant.
     */
    public static final String QUERY_CARD_SORT_lIST = "query_card_sort_list";

    //News card
    public static final String QUERY_NEWS_CATEGORY = "query_news_category";
    public static final String SAVE_NEWS_CATEGORY = "save_news_category";
    public static final String EXTRA_NEWS_CATEGORY = "ex_news_category";
    public static final String AGREE_PROTOCOL_AND_POLICY = "agree_protocol_and_policy";
    public static final String QUERY_TOKEN_INFO = "query_token_info";
    /**
     * Only returned when a non-empty token is stored; the expiration value under the next key is a
     * long.
     */
    public static final String EXTRA_TOKEN = "news_token";
    public static final String EXTRA_TOKEN_EXPIRATION_TIME = "news_token_expiration_time";

    //Upload
    public static final String UPLOAD_DATA = "upload_data";
    /**
     * UPLOAD_DATA needs both this long key and the content key below, or nothing is sent.
     */
    public static final String UPLOAD_DATA_EVENT_ID = "upload_data_event_id";
    public static final String UPLOAD_DATA_EVENT_PRIVATE_CONTENT = "upload_data_event_private_content";
    public static final String UPDATE_CLEAR_NEW_GAME_EXPRESS_DATA_STATUS = "update_clear_new_game_express_data_status";

    //Update
    public static final String CHECK_UPDATE = "check_update";
    /**
     * With true, the update check runs with its dialog allowed; with false, the dialog is only
     * disallowed and no check runs.
     */
    public static final String IS_CHECK_UPDATE = "is_check_update";

    public static final String START_SETTING_ACTIVITY_ACTON = "start_setting_activity";
    public static final String SWITCH_MODE = "switch_mode";

    //QuickStart
    public static final String QUERY_QUICK_START_BY_TYPE = "query_quick_start_by_type";
    public static final String QUERY_ALL_SHOW_QUICK_START = "query_all_show_quick_start";
    /**
     * QUERY_QUICK_START_BY_TYPE reads a String under this key and an int under QUICK_START_SHOW;
     * both must be present.
     */
    public static final String QUICK_START_TYPE = "quick_start_type";
    public static final String QUICK_START_SHOW = "quick_start_show";
    public static final String INSERT_OR_UPDATE_QUICK_START = "insert_or_update_quick_start";
    public static final String KEY_QUICK_START = "key_quick_start";
    public static final String KEY_QUICK_START_LSIT = "key_quick_start_list";
    //Wxa
    public static final String AUTHORIZE_GET_WXA_INFO = "authorize_get_wxa_info";

    public static final String GET_WXA_LIST_INFO = "get_wxa_list_info";
    /**
     * Upper bound passed to both the recent and the collected fetch, so each list returned holds
     * at most this many entries.
     */
    private static final int GET_WXA_APP_MAX_COUNT = 5;
    public static final String RECENT_WXA = "recent_wxa";
    public static final String COLLECT_WXA = "collect_wxa";
    /**
     * Holds 1 when both Wxa fetches succeeded; otherwise getWxaListInfo sets a code chosen by the
     * exception that was caught.
     */
    public static final String RET_CODE = "ret_code";
    public static final String OPEN_WXA_LIST = "open_wxa_list";
    /**
     * The int here must be 1 for the recent list or 2 for the collected list; any other value
     * opens nothing.
     */
    public static final String WXA_LIST_TYPE = "wxa_list_type";
    public static final String OPEN_WXA_INFO = "open_wxa_info";
    public static final String WXA_INFO_TOKEN = "wxa_info_token";

    public static final String OPEN_CAR = "open_car";

    public static final String AUTHORITY = "shark_prescreen";
    /**
     * query() compares URIs with equals, so only QUICK_START_URI exactly gets a cursor; this base
     * URI or any other path gets null.
     */
    public static final Uri PRESCREEN_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri QUICK_START_URI = Uri.parse("content://" + AUTHORITY + "/quick_start");

    /** Sets the update library up with this app's id; App does it at start, check_update again. */
    public static void initUpgrade(Application application) {
        // Runs on every CHECK_UPDATE call that asks for a check, so the library is configured
        // again each time before the check.
        BsUpgrade.INSTANCE.init(application, "YOUR_UPGRADE_APP_ID","").setDelay(2000L).showDialogOutside(true);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The repository context is set on every query, but call() never sets it, so its
        // quick-start cases depend on it having been set already.
        QuickStartRepository.initContext(getContext());
        if (QUICK_START_URI.equals(uri)) {
            // Passes 1, the same show value that QUERY_ALL_SHOW_QUICK_START uses for its list.
            return QuickStartRepository.getDefault().getQuickStartsForHome(1);
        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returns false without any setup; the repository and preferences are reached lazily
        // through getContext() in each request.
        return false;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Each request is logged at verbose level with its raw extras before any checks.
        Log.v(TAG, "method:" + method + " arg:" + arg + " extras:" + extras);
        // A null or empty method skips the switch and goes straight to the base call(), which
        // returns null.
        if (!TextUtils.isEmpty(method)) {
            Context context = getContext();
            // The context can be null before the provider is attached; in that case the request
            // returns null without touching preferences.
            if (null == context) {
                return null;
            }
            switch (method) {
                case START_SETTING_ACTIVITY_ACTON:
                    Intent intent = new Intent(context, SettingsActivity.class);
                    // The flag is needed because the start comes from a provider context rather
                    // than an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent, ActivityOptions.makeCustomAnimation(getContext(),R.anim.open_side_move_in,R.anim.no_anim).toBundle());
                    break;
                case QUERY_CARD_STATE: {
                    boolean quickStartSwitch = PreferenceUtils.getContentManagerShortCut(context);
                    boolean newGameExpressSwitch = PreferenceUtils.getContentManagerNewGameExpress(context);
                    boolean recentGamesSwitch = PreferenceUtils.getContentManagerRecentGame(context);
                    boolean gameStatisticsSwitch = PreferenceUtils.getContentManagerGameStatistics(context);
                    boolean gameNewsSwitch = PreferenceUtils.getContentManagerNewsGame(context);
                    boolean isAgreeProtocolAndPolicy = PreferenceUtils.isAgreeProtocolAndPolicy(context);
                    boolean isClearNewGameExpressData = PreferenceUtils.isClearNewGameExpressData(context);

                    boolean isGameGiftsSwitch = PreferenceUtils.getContentManagerGameGifts(context);

                    boolean isWxaAppSwitch = PreferenceUtils.getContentManagerWxaApp(context);

                    boolean isGameBenefitsSwitch = PreferenceUtils.getContentManagerGameBenefits(context);

                    // The list grows past its initial capacity of 5 when more switches are on; up
                    // to eight entries can be added.
                    ArrayList<String> list = new ArrayList<>(5);
                    if (quickStartSwitch) {
                        list.add("bs_is_opened_shortcut");
                    }
                    if (newGameExpressSwitch) {
                        list.add("bs_is_opened_New Game Express");
                    }
                    if (recentGamesSwitch) {
                        list.add("bs_is_opened_recent_game");
                    }
                    if (gameStatisticsSwitch) {
                        list.add("bs_is_opened_game_statistics");
                    }
                    if (gameNewsSwitch) {
                        list.add("bs_is_opened_game_game_news");
                    }

                        // Although this is a data-clearing flag rather than a card switch, it
                        // reports through the same list as an entry.
                        if (isClearNewGameExpressData){
                            list.add("is_clear_new_game_express_data");
                        }

                    if (isGameGiftsSwitch) {
                        list.add("bs_is_opened_game_gifts");
                    }

                    if (isWxaAppSwitch) {
                        list.add("bs_is_opened_wxa_app");
                    }
                    if (isGameBenefitsSwitch) {
                        list.add("bs_is_opened_game_benefits");
                    }

                    // Callers test membership in this list; a switch that is off is simply absent,
                    // not marked false.
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(EXTRA_CARD_SWITCH_STATE, list);
                    bundle.putBoolean(EXTRA_AGREE_PROTOCOL_AND_POLICY, isAgreeProtocolAndPolicy);
                    Log.v(TAG, method + ", quickStartSwitch:" + quickStartSwitch
                            + " newGameExpressSwitch:" + newGameExpressSwitch
                            + " recentGamesSwitch:" + recentGamesSwitch
                            + " gameStatisticsSwitch:" + gameStatisticsSwitch
                            + " gameNewsSwitch:" + gameNewsSwitch
                            + " isAgreeProtocolAndPolicy:" + isAgreeProtocolAndPolicy
                            + "isGameGiftsSwitch:" + isGameGiftsSwitch
                            + "  isWxaAppSwitch:" + isWxaAppSwitch
                            + "  isGameBenefitsSwitch:"+isGameBenefitsSwitch);

                    return bundle;
                }
                case SAVE_CARD_STATE:
                    // arg names both the key to read in extras and the setting to save; for
                    // example, arg "k" with extras {k: true} saves k as on, and a missing key
                    // saves nothing.
                    if (extras != null && arg != null && extras.containsKey(arg)) {
                        boolean on = extras.getBoolean(arg, false);
                        Log.v(TAG, "save " + arg + " " + on);
                        PreferenceUtils.saveSettingsContentManager(context, arg, on);
                    }
                    break;
                case QUERY_NEWS_CATEGORY: {
                    String channels = PreferenceUtils.getCacheChannelList(context);
                    Log.d(TAG, "setChannelsDefaultData: channels =" + channels);
                    // When nothing is cached, a built-in JSON with Code 0 and the channels
                    // "__all__" and "news_game" is used and also saved, so later calls return the
                    // stored copy.
                    if (TextUtils.isEmpty(channels)) {
                        // 设置默认只有 推荐 游戏的 频道
                        channels = "{\n" +
                                "  \"Code\": 0,\n" +
                                "  \"Message\": \"成功\",\n" +
                                "  \"Data\": {\n" +
                                "    \"Channel\": [\n" +
                                "      {\n" +
                                "        \"ChannelId\": \"__all__\",\n" +
                                "        \"Langs\": [\n" +
                                "          {\n" +
                                "            \"Country\": \"default\",\n" +
                                "            \"Language\": \"default\",\n" +
                                "            \"Title\": \"推荐\"\n" +
                                "          }\n" +
                                "        ]\n" +
                                "      },\n" +
                                "      {\n" +
                                "        \"ChannelId\": \"news_game\",\n" +
                                "        \"Langs\": [\n" +
                                "          {\n" +
                                "            \"Country\": \"default\",\n" +
                                "            \"Language\": \"default\",\n" +
                                "            \"Title\": \"游戏\"\n" +
                                "          }\n" +
                                "        ]\n" +
                                "      }\n" +
                                "    ]\n" +
                                "  }\n" +
                                "}";
                        PreferenceUtils.saveChannelList(context, channels);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_NEWS_CATEGORY, channels);
                    return bundle;
                }
                case SAVE_NEWS_CATEGORY:
                    // Follows the same arg-as-key rule as SAVE_CARD_STATE; the string is stored as
                    // given and replaces the whole cached channel JSON.
                    if (extras != null && arg != null && extras.containsKey(arg)) {
                        String list = extras.getString(arg);
                        Log.v(TAG, "save " + arg + " " + list);
                        PreferenceUtils.saveChannelList(context, list);
                    }
                    break;
                case AGREE_PROTOCOL_AND_POLICY:
                    PreferenceUtils.agreeProtocolAndPolicy(context);
                    break;
                case QUERY_TOKEN_INFO:
                    String token = PreferenceUtils.getToken(context);
                    // Returns null rather than an empty Bundle when no token is stored, so callers
                    // must handle a null result.
                    if (!TextUtils.isEmpty(token)) {
                        long tokenDueTimeStamp = PreferenceUtils.getTokenDueTimeStamp(context);
                        Bundle tokenBundle = new Bundle();
                        tokenBundle.putString(EXTRA_TOKEN, token);
                        tokenBundle.putLong(EXTRA_TOKEN_EXPIRATION_TIME, tokenDueTimeStamp);
                        return tokenBundle;
                    }
                    return null;
                case UPLOAD_DATA:
                    if (extras != null && extras.containsKey(UPLOAD_DATA_EVENT_ID)
                            && extras.containsKey(UPLOAD_DATA_EVENT_PRIVATE_CONTENT)){
                        long eventId = extras.getLong(UPLOAD_DATA_EVENT_ID);
                        String privateContent = extras.getString(UPLOAD_DATA_EVENT_PRIVATE_CONTENT);
                        Log.v(TAG, "UPLOAD_DATA eventId="+ eventId+"---privateContent="+privateContent);
                        //调用埋点
                        BsEventAgent.getInstance(getContext()).onEvent(eventId, privateContent);
                    }
                    break;
                case UPDATE_CLEAR_NEW_GAME_EXPRESS_DATA_STATUS:
                    //更新缓存信息，
                    PreferenceUtils.updateClearNewGameExpressDataStatus(context);
                    break;
                case CHECK_UPDATE:
                    // Without IS_CHECK_UPDATE in the extras, the update settings are left
                    // unchanged.
                    if (extras != null && extras.containsKey(IS_CHECK_UPDATE)){
                        boolean isCheck = extras.getBoolean(IS_CHECK_UPDATE);
                        if (isCheck){
                            // The library is configured and the dialog allowed before the check
                            // starts, so any update dialog it raises can be shown.
                            initUpgrade(App.getInstance().getApplication());
                            BsuSpace.INSTANCE.allowShowDialogOrNot(context,true);
                            // The check result is ignored; the listener is empty and this case
                            // returns no value.
                            BsuSpace.INSTANCE.checkUpgradeWithCallBack(false, true, new VersionCheckListener() {
                                @Override
                                public void onCheckComplete(boolean hasNewVersion, @NotNull String displayName) {
                                }
                            });
                        }else {
                            BsuSpace.INSTANCE.allowShowDialogOrNot(context,false);
                        }
                    }
                    break;

                case QUERY_QUICK_START_BY_TYPE:
                    if (extras != null && extras.containsKey(QUICK_START_TYPE) && extras.containsKey(QUICK_START_SHOW)){
                        String type = extras.getString(QUICK_START_TYPE);
                        int show = extras.getInt(QUICK_START_SHOW);
                        List<QuickStart> quickStartsByType = QuickStartRepository.getDefault().getQuickStartsByType(type,show);
                        Bundle bundle = new Bundle();
                        // The cast requires the repository to return an ArrayList; another List
                        // type would throw ClassCastException here.
                        bundle.putParcelableArrayList(KEY_QUICK_START_LSIT,(ArrayList<? extends Parcelable>) quickStartsByType);
                        return bundle;
                    }
                    // Without the type extras, all shown quick starts are returned
                case QUERY_ALL_SHOW_QUICK_START: {
                    // The fall-through from the type query reaches this line, so that case never
                    // returns an empty Bundle when its extras are missing.
                    List<QuickStart> quickStarts = QuickStartRepository.getDefault().getQuickStarts(1);
                    Bundle allBundle = new Bundle();
                    allBundle.putParcelableArrayList(KEY_QUICK_START_LSIT, (ArrayList<? extends Parcelable>) quickStarts);
                    return allBundle;
                }
                case INSERT_OR_UPDATE_QUICK_START:
                    if (extras != null) {
                        // Bundles from another process need this class loader to unparcel
                        // QuickStart; without it getParcelable can fail to find the class.
                        extras.setClassLoader(QuickStart.class.getClassLoader());
                    }
                    if (extras != null && extras.containsKey(KEY_QUICK_START)){
                        QuickStart quickStart = extras.getParcelable(KEY_QUICK_START);
                        QuickStartRepository.getDefault().insertOrUpdate(quickStart);
                    }
                    break;
                case QUERY_CARD_SORT_lIST:
                    Bundle sortBundle = new Bundle();
                    // Returns whatever string PreferenceUtils holds for the sort order, without
                    // parsing it.
                    sortBundle.putString("card_sort_list",PreferenceUtils.getSortList(context));
                    return sortBundle;
                case AUTHORIZE_GET_WXA_INFO:
                    Log.d(TAG, "PreScreenProvider -> call: AUTHORIZE_GET_WXA_INFO");
                    // Only requests authorization and returns no result; getWxaListInfo reports
                    // the outcome later through its ret_code.
                    MMOpenApiHelper.INSTANCE.authorizeGetWxaInfo(context, "YOUR_WXA_APP_ID");
                    break;
                case GET_WXA_LIST_INFO:
                    // One retry: if the first fetch returns ret_code 13, the fetch runs once more
                    // and its Bundle is returned whatever its code, so failed results still reach
                    // the caller.
                    Bundle bundle = getWxaListInfo(context);
                    int ret_code = bundle.getInt(RET_CODE);
                    if (ret_code != 1) {
                        bundle = getWxaListInfo(context);
                    }
                    return bundle;
                case OPEN_WXA_LIST:
                    if (extras != null && extras.containsKey(WXA_LIST_TYPE)) {
                        int type = extras.getInt(WXA_LIST_TYPE);
                        Log.d(TAG, "PreScreenProvider -> call: type=" + type);

                        try {
                            // Type 1 opens the recent list and type 2 the collected list; both
                            // failure types caught below are reported with a long toast.
                            if (type == 1) {
                                MMOpenApiHelper.INSTANCE.openRecentWxaList(context, "YOUR_WXA_APP_ID");
                            } else if (type == 2) {
                                MMOpenApiHelper.INSTANCE.openCollectWxaList(context, "YOUR_WXA_APP_ID");
                            }
                        } catch (MMOpenApiHelper.MMNotLoginException e) {
                            e.printStackTrace();
                            // call() runs on a binder thread without a looper: the toasts are
                            // shown from the main thread.
                            TaskManager.getDefault().mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "微信未登录", Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (MMOpenApiHelper.MMVersionLowException e) {
                            e.printStackTrace();
                            TaskManager.getDefault().mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "微信版本低", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    break;
                case OPEN_WXA_INFO:
                    if (extras != null && extras.containsKey(WXA_INFO_TOKEN)) {
                        String wxa_info_Token = extras.getString(WXA_INFO_TOKEN);
                        // A null token is passed through as read when the key maps to a
                        // non-string.
                        MMOpenApiHelper.INSTANCE.launchWxa(context, "YOUR_WXA_APP_ID", wxa_info_Token);
                    }
                    break;
                case OPEN_CAR:
                    Log.d(TAG, "PreScreenProvider -> call: OPEN_CAR");
                    // Launches only with a token cached by a previous GET_WXA_LIST_INFO; otherwise
                    // it silently does nothing.
                    startMMCarCode(context);
                    break;
                case SWITCH_MODE:
                    // The new mode is the opposite of the app's current night theme, not of the
                    // system's current mode.
                    UiModeManager mUiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                    boolean isNight = AssistHolderController.getInstance().isNightTheme(context);
                    Log.d(TAG, "PreScreenProvider -> call: isNight="+isNight);
                    // Toggles the system night mode away from the current theme
                    mUiModeManager.setNightMode(isNight ? UiModeManager.MODE_NIGHT_NO : UiModeManager.MODE_NIGHT_YES);
                default:
                    break;
            }
        }
        return super.call(method, arg, extras);
    }

    /**
     * Each result list starts empty, so a failure still yields valid lists; if the recent fetch
     * succeeds and the collected one throws, recent keeps its data and collect stays empty.
     */
    private Bundle getWxaListInfo(Context context) {
        List<WxaInfo> recent = new ArrayList<>();
        List<WxaInfo> collect = new ArrayList<>();
        // The code stays 1 only when both fetches finish without an exception; each catch
        // overwrites it with its own value.
        int ret_code = 1;
        try {
            recent = MMOpenApiHelper.INSTANCE.getRecentWxaInfo(context, "YOUR_WXA_APP_ID", GET_WXA_APP_MAX_COUNT);
            collect = MMOpenApiHelper.INSTANCE.getCollectWxaInfo(context, "YOUR_WXA_APP_ID", GET_WXA_APP_MAX_COUNT);
        } catch (MMOpenApiHelper.MMNotLoginException e) {
            ret_code = 3;
            Log.e(TAG, "PreScreenProvider -> refreshWxaAppData: 微信未登录");
            e.printStackTrace();
        } catch (MMOpenApiHelper.MMVersionLowException e) {
            ret_code = 12;
            Log.e(TAG, "PreScreenProvider -> refreshWxaAppData: 微信版本过低");
            e.printStackTrace();
        } catch (MMOpenApiHelper.MMNotReadyException e) {
            ret_code = 13;
            Log.e(TAG, "PreScreenProvider -> refreshWxaAppData: 等待微信启动");
            e.printStackTrace();
        } catch (MMOpenApiHelper.MMNoUserPermissionException e) {
            ret_code = 4301;
            Log.e(TAG, "PreScreenProvider -> refreshWxaAppData: 用户未授权");
            e.printStackTrace();
        } catch (MMOpenApiHelper.MMGetWxaInfoFailException e) {
            ret_code = 4302;
            Log.e(TAG, "PreScreenProvider -> refreshWxaAppData: 获取小程序失败");
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        Log.d(TAG, "PreScreenProvider -> call: retCode=" + ret_code + "----" + recent.size() + "----" + collect.size());
        // The collected list is scanned only when the recent list has no match, so one call
        // updates the cached token at most twice.
        if (!checkTencentMMCarCode(context, recent)) {
            checkTencentMMCarCode(context, collect);
        }
        // The casts rely on the helper returning ArrayLists; the empty defaults above already are.
        bundle.putParcelableArrayList(RECENT_WXA, (ArrayList<? extends Parcelable>) recent);
        bundle.putParcelableArrayList(COLLECT_WXA, (ArrayList<? extends Parcelable>) collect);
        bundle.putInt(RET_CODE, ret_code);
        return bundle;
    }

    /**
     * Finds the first entry whose nickname equals the resource title, then makes the cached token
     * match that entry's token, or "" when there is none. It returns whether a match was found.
     */
    private boolean checkTencentMMCarCode(Context context, List<WxaInfo> infoList) {
        boolean isTencentMMCar = false;
        // The empty default means a list without a match clears the cache. For example, recent
        // with no match saves "", then a match in collect saves its token in its place.
        String token = "";
        String tencentMMCar = context.getResources().getString(R.string.tencent_mm_car_code_title);
        for (int index = 0; index < infoList.size(); index++) {
            WxaInfo item = infoList.get(index);
            if (tencentMMCar.equals(item.nickname)) {
                isTencentMMCar = true;
                token = item.token;
                break;
            }
        }
        String tencentMMCarCodeToken = PreferenceUtils.getTencentMMCarCodeToken(context);
        // The token is written only when it changed, which avoids a preference write on every list
        // fetch.
        if (!tencentMMCarCodeToken.equals(token)) {
            PreferenceUtils.saveTencentMMCarCodeToken(context, token);
        }
        return isTencentMMCar;
    }

    private void startMMCarCode(Context context) {
        String tencentMMCarCodeToken = PreferenceUtils.getTencentMMCarCodeToken(context);
        // An empty cache, from no fetch yet or no match in either list, leaves the launch undone
        // with no feedback.
        if (!TextUtils.isEmpty(tencentMMCarCodeToken)) {
            MMOpenApiHelper.INSTANCE.launchWxa(context, "YOUR_WXA_APP_ID", tencentMMCarCodeToken);
        }
    }
}
