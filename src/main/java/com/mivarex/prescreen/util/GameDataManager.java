/*
 * Builds usage statistics from a usage content provider and the network stats service. One path
 * ranks recent desktop apps for suggestion: each package's weekly time share and weekly launch
 * share are merged, sorted, and replaced by defaults when fewer than four remain. The other path
 * builds today's game report. Daily totals and per-session rows are read into a uid-keyed map and
 * the shared gameDataListMap, traffic bytes are added by uid, and sessions are bucketed into four
 * six-hour periods. The top three games by time keep their own buckets and the rest are summed,
 * and because the singleton's fields are refilled on each report call, these steps must run in
 * that order.
 */
package com.mivarex.prescreen.util;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mivarex.prescreen.model.GameDataInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameDataManager {
    /**
     * Keys of the map returned by getGameStatisticsList; the values are the time-sorted game list,
     * the count, time and byte totals, and the per-rank period buckets.
     */
    public static final String KEY_GAME_DATA_LIST = "key_game_data_list";
    public static final String KEY_GAME_DETAIL_DATA_LIST = "key_game_detail_data_list";
    public static final String KEY_TOTAL_COUNT = "key_total_count";
    public static final String KEY_TOTAL_TIME = "key_total_time";
    public static final String KEY_TOTAL_DATA_FLOW = "key_total_data_flow";

    /**
     * Keys of the period-bucket map: Top1 to Top3 for the three games with the longest time today,
     * and "other" for the sum of all the rest.
     */
    public static final String KEY_TOP1_GAME_DETAIL_DURATION = "Top1";
    public static final String KEY_TOP2_GAME_DETAIL_DURATION = "Top2";
    public static final String KEY_TOP3_GAME_DETAIL_DURATION = "Top3";
    public static final String KEY_OTHER_GAME_DETAIL_DURATION = "other";
    /**
     * Index i of the time-sorted game list maps to TOP_KEY[i], so its length caps how many games
     * get their own buckets.
     */
    private static final String[] TOP_KEY = {KEY_TOP1_GAME_DETAIL_DURATION, KEY_TOP2_GAME_DETAIL_DURATION,
            KEY_TOP3_GAME_DETAIL_DURATION};


    /**
     * Keys of each four-entry bucket map; they must match the keys 1 to 4 written by
     * initGameSegmentDurationMap.
     */
    private static final int FIRST_TIME_PERIOD = 1;
    private static final int SECOND_TIME_PERIOD = 2;
    private static final int THIRD_TIME_PERIOD = 3;
    private static final int FOURTH_TIME_PERIOD = 4;
    /**
     * Six hours in milliseconds; four of them split a day into the periods 00-06, 06-12, 12-18 and
     * 18-24.
     */
    private static final long TIME_INTERVAL = 21600000;

    private static final String PACKAGE_GAME_LAUNCHER = "com.mivarex.gamelauncher";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GameDataManager sGameDataManager;

    /**
     * Both URIs are queried with the selection string "day" or "week" to pick the range; the first
     * returns package and total time per row, the second one row per session with package, end
     * time and duration.
     */
    private static final String USAGE_DATA_NORMAL_URL = "content://com.mivarex.AppUsageProvider/appUsage/appUsageTime";
    private static final String USAGE_DATA_URL = "content://com.mivarex.AppUsageProvider/appUsage/appUsageTimeDetail";
    private static final String USAGE_DATA_TYPE_DAY = "day";
    private static final String USAGE_DATA_TYPE_WEEK = "week";
    private static final String TAG = "GameDataManager";
    /**
     * Milliseconds; totals or sessions not above one second are dropped.
     */
    private static final int MIN_TIME = 1000;

    private GameDataManager() {
    }

    /**
     * Session rows from the last daily detail read, cleared and refilled by
     * getGameDataInfoListFromDB.
     */
    private ArrayList<GameDataInfo> mAppDataInfos = new ArrayList<GameDataInfo>();
    private ArrayList<UsageEvents.Event> mEventListChecked = new ArrayList<UsageEvents.Event>();

    /**
     * Fallback suggestions in priority order; only entries also in DESKTOP_APP_FILTER are used,
     * and at most four.
     */
    private String[] packNameArray = {"com.android.camera", "com.android.thememanager", "com.mivarex.bsamagent",
            "com.xiaomi.market", "com.tencent.southpole.appstore", "com.miui.video"};

    /**
     * Package name to its sessions over MIN_TIME; written by getGameDataInfoListFromDB and read by
     * getGameDetailData, so the read must follow the write.
     */
    private Map<String, List<GameDataInfo>> gameDataListMap = new HashMap<>();

    public static GameDataManager getInstance() {
        if (null == sGameDataManager) {
            synchronized (GameDataManager.class) {
                if (null == sGameDataManager) {
                    sGameDataManager = new GameDataManager();
                }
            }
        }
        return sGameDataManager;
    }

    /**
     * Set at the start of getGameStatisticsList and used by querySummary, so it must be set before
     * getGameDataFlow runs.
     */
    private NetworkStatsManager mNetworkStatsManager;

    /**
     * for ui to show
     *
     * @param context
     * @return
     */
    private ArrayList<GameDataInfo> getRecentGameDataByUseTime(Context context) {
        // Reads weekly totals and gives each filtered package its share of the summed time, so the
        // shares add up to 1; e.g. 30 and 10 minutes give 0.75 and 0.25. A failed query is logged
        // and the rows read so far are kept.
        long startTime = System.currentTimeMillis();
        ArrayList<GameDataInfo> gameDataList = new ArrayList<>();
        ContentResolver cv = context.getContentResolver();
        Cursor cursor = null;
        long totalUsedTime = 0;
        //根据向AppUsageProvider发送的参数区分，是每天还是每周去获取使用信息
        try {
            cursor = cv.query(Uri.parse(USAGE_DATA_NORMAL_URL),
                    null, USAGE_DATA_TYPE_WEEK, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(0);
                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    if(!checkPackage(context,packageName)){
                        continue;
                    }
                    long totalTime = cursor.getLong(1);
                    totalUsedTime += totalTime;
                    GameDataInfo info = new GameDataInfo(totalTime, packageName, 0);
                    gameDataList.add(info);
                } while (cursor.moveToNext());

            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Runs after the loop because the divisor is the total over all kept rows.
        for (int i = 0; i < gameDataList.size(); i++) {
            GameDataInfo info = gameDataList.get(i);
            info.setPercentage(info.getUsedTotalTime() / (double) totalUsedTime);
        }

        Log.d(TAG, "GameDataManager -> getRecentGameDataByUseTime: all time: " + (System.currentTimeMillis() - startTime) + "ms");
        return gameDataList;
    }

    /**
     * Counts sessions per package over the week, keeping only desktop-filter packages and sessions
     * longer than MIN_TIME, then sets each package's share of all kept sessions; e.g. 3 of 12
     * sessions gives 0.25.
     */
    private ArrayList<GameDataInfo> getRecentGameDataByUseCount(Context context) {
        long startTime = System.currentTimeMillis();
        ArrayList<GameDataInfo> gameDataList = new ArrayList<>();
        ContentResolver cv = context.getContentResolver();
        Map<String, GameDataInfo> map = new HashMap<>();
        Cursor cursor = null;
        int totalCount = 0;
        try {
            cursor = cv.query(Uri.parse(USAGE_DATA_URL),
                    null, USAGE_DATA_TYPE_WEEK, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(0);
                    long runTime = cursor.getLong(2);
                    if(!checkPackage(context,packageName)){
                        continue;
                    }

                    if(runTime <= MIN_TIME){
                        continue;
                    }

                    GameDataInfo info = map.get(packageName);
                    if (info == null) {
                        info = new GameDataInfo();
                    }
                    info.setPackageName(packageName);
                    info.addCount();
                    totalCount++;
                    map.put(packageName, info);

                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // totalCount is the number of kept sessions, so the shares across the list sum to 1.
        for (Map.Entry<String, GameDataInfo> entry : map.entrySet()) {
            GameDataInfo info = entry.getValue();
            info.setPercentage(info.getUsedCount() / (double) totalCount);
            gameDataList.add(info);
        }
        Log.d(TAG, "GameDataManager -> getRecentGameDataByUseCount: all time: " + (System.currentTimeMillis() - startTime) + "ms");

        return gameDataList;

    }

    /**
     * Keeps only packages listed in ConstantUtils.DESKTOP_APP_FILTER; context is not consulted.
     */
    private boolean checkPackage(Context context, String packageName){
        return ConstantUtils.DESKTOP_APP_FILTER.contains(packageName);
    }

    /**
     * Merges time share and count share into one score per package, so a score ranges from 0 to 2;
     * e.g. time 0.6 plus count 0.5 gives 1.1. Returns the list sorted by score, highest first.
     */
    public ArrayList<GameDataInfo> getRecentPackageInfoList(Context context, long start, long end) throws IllegalAccessException {
        long startTime = System.currentTimeMillis();
        ArrayList<GameDataInfo> gameDataInfoArrayList = new ArrayList<>();
        ArrayList<GameDataInfo> gameDataInfos = getRecentGameDataByUseTime(context);
        ArrayList<GameDataInfo> gameDataInfosByUseCount = getRecentGameDataByUseCount(context);
        GameDataInfo browserInfo = null;
        Log.d(TAG, "GameDataManager -> getRecentPackageInfoList: gameDataInfos.size=" + gameDataInfos.size() + "----gameDataInfosByUseCount.size=" + gameDataInfosByUseCount.size());
        //把使用次数占比累加到同一应用的使用时长占比上
        for (int i = 0; i < gameDataInfos.size(); i++) {
            GameDataInfo gameDataInfo = gameDataInfos.get(i);
            for (int j = 0; j < gameDataInfosByUseCount.size(); j++) {
                GameDataInfo gameDataInfoByUseCount = gameDataInfosByUseCount.get(j);
                // On a match the count share is added and the count entry removed, so what remains
                // afterwards are packages with launches but no time row; breaking right after the
                // removal keeps the inner loop's index valid.
                if (gameDataInfo.getPackageName().equals(gameDataInfoByUseCount.getPackageName())) {
                    gameDataInfo.setPercentage(gameDataInfo.getPercentage() + gameDataInfoByUseCount.getPercentage());
                    //更新后，删除gameDataInfosByUseCount中包名一样的单位
                    gameDataInfosByUseCount.remove(gameDataInfoByUseCount);
                    break;
                }
            }
            // Remembered so it can be dropped below when the other browser package is installed.
            if ("com.xp.browser".equals(gameDataInfo.getPackageName())) {
                browserInfo = gameDataInfo;
            }
        }
        Log.d(TAG, "getRecentPackageInfoList: gameDataInfosByUseCountListCopy.size=" + gameDataInfosByUseCount.size());

        gameDataInfoArrayList.addAll(gameDataInfos);
        // Count-only packages carry just their count share.
        if (gameDataInfosByUseCount.size() > 0) {
            gameDataInfoArrayList.addAll(gameDataInfosByUseCount);
        }

        if (Utils.isPackageExisted(context, "com.ume.browser.hs") && browserInfo != null) {
            gameDataInfoArrayList.remove(browserInfo);
        }

        //Combine the data and show
        Collections.sort(gameDataInfoArrayList, new Comparator<GameDataInfo>() {
            @Override
            public int compare(GameDataInfo gameDataInfo01, GameDataInfo gameDataInfo02) {
                //降序
                return Double.compare(gameDataInfo02.getPercentage(), gameDataInfo01.getPercentage());
            }
        });

        Log.d(TAG, "getRecentPackageInfoList: gameDataInfoArrayList.size=" + gameDataInfoArrayList.size());

        // With fewer than four results the computed list is discarded entirely rather than topped
        // up, and replaced by up to four defaults with zero time.
        if (gameDataInfoArrayList.size() < APP_SUGGEST_MIN_SIZE) {
            gameDataInfoArrayList.clear();

            //取前四个默认显示
            for (int i = 0; i < packNameArray.length; i++) {
                String packName = packNameArray[i];
                if (ConstantUtils.DESKTOP_APP_FILTER.contains(packName)) {
                    if (gameDataInfoArrayList.size() < APP_SUGGEST_MIN_SIZE) {
                        GameDataInfo info = new GameDataInfo(0, packName, 0);
                        gameDataInfoArrayList.add(info);
                    }
                }
            }
        }
        Log.d(TAG, "GameDataManager -> getRecentPackageInfoList: time: " + (System.currentTimeMillis() - startTime) + "ms");
        return gameDataInfoArrayList;
    }


    private static final int APP_SUGGEST_MIN_SIZE = 4;

    /**
     * Order matters: the database read fills the uid map and gameDataListMap, traffic is then
     * added by uid, and getGameDetailData reads gameDataListMap. Only games with bucket data are
     * counted, so the totals cover the same games as the returned list.
     */
    public Map<String, Object> getGameStatisticsList(Context context, long start, long end) throws IllegalAccessException {

        mNetworkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        Map<Integer, GameDataInfo> gameDataInfoListFromDB = getGameDataInfoListFromDB(context, start, end);
        getGameDataFlow(context, start, end, gameDataInfoListFromDB);

        //在gameDetailData 拿到数据
        Map<String, Map<Integer, Long>> gameDetailData = getGameDetailData();

        ArrayList<GameDataInfo> gameDataInfoArrayList = new ArrayList<>();
        int totalCount = 0;
        long totalTime = 0;
        long totalDataFlow = 0;

        for (GameDataInfo info : gameDataInfoListFromDB.values()) {
            // A package has bucket data only if it had at least one session over MIN_TIME.
            if (gameDetailData.containsKey(info.getPackageName())) {
                gameDataInfoArrayList.add(info);
                totalCount += info.getUsedCount();
                totalDataFlow += info.getUseDataFlow();
                totalTime += info.getUsedTotalTime();
            } else {
                Log.e(TAG, "getGameStatisticsList: packageName=" + info.getPackageName() + "game is no detail data");
            }
        }

        //实现时间降序排列
        Collections.sort(gameDataInfoArrayList, new Comparator<GameDataInfo>() {
            @Override
            public int compare(GameDataInfo gameDataInfo01, GameDataInfo gameDataInfo02) {
                return Long.compare(gameDataInfo02.getUsedTotalTime(), gameDataInfo01.getUsedTotalTime());
            }
        });


        Map<String, Map<Integer, Long>> gameDetailDataSortMap = initGameDetailDataSortMap();
        //按使用时长排序后的前三个应用分别放入Top1~Top3
        for (int i = 0; i < gameDataInfoArrayList.size(); i++) {
            // Removing the top three from gameDetailData leaves exactly the rest for the "other"
            // sum; with fewer than three games the unused Top slots stay as all-zero maps.
            if (i < TOP_KEY.length) {
                GameDataInfo gameDataInfo = gameDataInfoArrayList.get(i);
                String packageName = gameDataInfo.getPackageName();
                //排序后的依次顺序
                gameDetailDataSortMap.put(TOP_KEY[i], gameDetailData.get(packageName));
                gameDetailData.remove(packageName);
            }
        }
        //将其余的放在other中
        for (Map.Entry<String, Map<Integer, Long>> entry : gameDetailData.entrySet()) {
            Map<Integer, Long> timePeriodMap = entry.getValue();
            // Each period is added to the running "other" total, and the unboxing get calls rely
            // on keys 1 to 4 existing in both maps; e.g. other period 2 at 600000 plus a game's
            // 300000 becomes 900000.
            Map<Integer, Long> newTimePeriodMap = gameDetailDataSortMap.get(KEY_OTHER_GAME_DETAIL_DURATION);
            if (null != timePeriodMap) {
                for (Map.Entry<Integer, Long> periodEntry : timePeriodMap.entrySet()) {
                    long gameDuration = timePeriodMap.get(periodEntry.getKey());
                    long otherDuration = newTimePeriodMap.get(periodEntry.getKey());
                    newTimePeriodMap.put(periodEntry.getKey(), gameDuration + otherDuration);
                }
                gameDetailDataSortMap.put(KEY_OTHER_GAME_DETAIL_DURATION, newTimePeriodMap);
            }
        }

        Map<String, Object> gameDataInfoMap = new HashMap<>();

        gameDataInfoMap.put(KEY_GAME_DATA_LIST, gameDataInfoArrayList);
        gameDataInfoMap.put(KEY_TOTAL_COUNT, totalCount);
        gameDataInfoMap.put(KEY_TOTAL_TIME, totalTime);
        gameDataInfoMap.put(KEY_TOTAL_DATA_FLOW, totalDataFlow);
        gameDataInfoMap.put(KEY_GAME_DETAIL_DATA_LIST, gameDetailDataSortMap);

        return gameDataInfoMap;
    }


    /***
     * 读取当天游戏的总使用时长，按uid归到应用上；
     * 再读取每次使用的详情，统计使用次数并按包名保存到gameDataListMap
     * @return
     */
    private Map<Integer, GameDataInfo> getGameDataInfoListFromDB(Context context, long start, long end) throws IllegalAccessException {
        // Keyed by uid, so packages sharing a uid, or several uninstalled packages that all
        // resolve to -1, collapse into one entry whose name and total come from the last row read.
        // Query failures are not caught here; the finally blocks only close the cursors.
        Map<Integer, GameDataInfo> map = new HashMap<>();
        if (null != mAppDataInfos) {
            mAppDataInfos.clear();
        }
        Cursor cursorTotal = null;
        Cursor cursor = null;
        ContentResolver cv = context.getContentResolver();
        String[] packageNames = Utils.getGamePackageNames(context);
        try {
            cursorTotal = cv.query(Uri.parse(USAGE_DATA_NORMAL_URL),
                    null, USAGE_DATA_TYPE_DAY, packageNames, null);
            if (cursorTotal != null && cursorTotal.moveToFirst()) {
                do {
                    String packageName = cursorTotal.getString(0);
                    int uid = getUidByPackageName(context, packageName);
                    long totalTime = cursorTotal.getLong(1);
                    // Daily totals at or below MIN_TIME get no entry here, but a later session can
                    // still create one.
                    if(totalTime > MIN_TIME){
                        GameDataInfo info = map.get(uid);
                        if (null == info) {
                            info = new GameDataInfo();
                        }
                        info.setPackageName(packageName);
                        info.setUsedTotalTime(totalTime);
                        map.put(uid, info);
                    }

                } while (cursorTotal.moveToNext());
            }
        } finally {
            if (cursorTotal != null) {
                cursorTotal.close();
                cursorTotal = null;
            }
        }

        try {
            cursor = cv.query(Uri.parse(USAGE_DATA_URL),
                    null, USAGE_DATA_TYPE_DAY, packageNames, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(0);
                    long endTimeUsed = cursor.getLong(1);
                    long totalTimeUsed = cursor.getLong(2);

                    // Each session row becomes its own object so it can serve as a list element in
                    // gameDataListMap.
                    GameDataInfo info = new GameDataInfo();
                    info.setPackageName(packageName);
                    info.setLastUsedTime(endTimeUsed);
                    info.setUsedTotalTime(totalTimeUsed);
                    mAppDataInfos.add(info);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Cleared before refilling so packages from a previous call do not linger.
        gameDataListMap.clear();
        Log.d(TAG, "getGameDataInfoListFromDB: mAppDataInfos.size()==" + mAppDataInfos.size());
        for (int i = 0; i < mAppDataInfos.size(); i++) {
            GameDataInfo info = mAppDataInfos.get(i);
            int uid = getUidByPackageName(context, info.getPackageName());
            GameDataInfo baseInfo = map.get(uid);
            List<GameDataInfo> list = gameDataListMap.get(info.getPackageName());
            if (list == null) {
                list = new ArrayList<>();
            }

            // Each session over MIN_TIME adds one to its uid's count; if the uid had no daily
            // total entry, the session object itself becomes the base entry and brings its own
            // duration as the total.
            if (info.getUsedTotalTime() > MIN_TIME) {
                if (baseInfo == null) {
                    baseInfo = info;
                }
                baseInfo.addCount();
                list.add(info);
                map.put(uid, baseInfo);
                gameDataListMap.put(info.getPackageName(), list);
            }
        }

        return map;

    }

    /*** 在gameDataListMap里面单独拿到每次进入的时间和详情
     * 在这里拿到指定时间点的运行时间
     */
    private Map<String, Map<Integer, Long>> getGameDetailData() {
        // Midnight of the current day from TimeUtils; the four boundaries follow at 6, 12, 18 and
        // 24 hours.
        long zeroTime = TimeUtils.getStartTimeOfDay(System.currentTimeMillis());
        long morning = zeroTime + TIME_INTERVAL;
        long noon = morning + TIME_INTERVAL;
        long night = noon + TIME_INTERVAL;
        long lastSecond = night + TIME_INTERVAL;

        Map<String, Map<Integer, Long>> packageMap = new LinkedHashMap<>();
        //遍历每个应用list
        for (Map.Entry<String, List<GameDataInfo>> entry : gameDataListMap.entrySet()) {
            List<GameDataInfo> listInfo = entry.getValue();
            Map<Integer, Long> timePeriodMap = initGameSegmentDurationMap();
            if (null != listInfo) {
                for (int i = 0; i < listInfo.size(); i++) {
                    //遍历每个应用对应的时间数据点
                    GameDataInfo gameDataInfo = listInfo.get(i);
                    long endTime = gameDataInfo.getLastUsedTime();
                    if (endTime > zeroTime && endTime < morning) {
                        //第一时段
                        long duration = timePeriodMap.get(FIRST_TIME_PERIOD);
                        timePeriodMap.put(FIRST_TIME_PERIOD, (duration + gameDataInfo.getUsedTotalTime()));
                    } else if (endTime > morning && endTime < noon) {
                        //第二时段
                        long duration = timePeriodMap.get(SECOND_TIME_PERIOD);
                        timePeriodMap.put(SECOND_TIME_PERIOD, (duration + gameDataInfo.getUsedTotalTime()));
                    } else if (endTime > noon && endTime < night) {
                        //第三时段
                        long duration = timePeriodMap.get(THIRD_TIME_PERIOD);
                        timePeriodMap.put(THIRD_TIME_PERIOD, (duration + gameDataInfo.getUsedTotalTime()));
                    } else if (endTime > night && endTime < lastSecond) {
                        //第四时段
                        long duration = timePeriodMap.get(FOURTH_TIME_PERIOD);
                        timePeriodMap.put(FOURTH_TIME_PERIOD, (duration + gameDataInfo.getUsedTotalTime()));
                    }
                }
                packageMap.put(entry.getKey(), timePeriodMap);
            }
        }

        return packageMap;
    }

    /**
     * Keys 1 to 4 match the period constants and start at zero; callers unbox these values before
     * adding, so each key must be present. LinkedHashMap keeps the periods in order.
     */
    public Map<Integer, Long> initGameSegmentDurationMap() {
        Map<Integer, Long> map = new LinkedHashMap<>();
        map.put(1, 0L);
        map.put(2, 0L);
        map.put(3, 0L);
        map.put(4, 0L);
        return map;
    }

    /**
     * Top1, Top2, Top3 and other in that insertion order, each with four zeroed periods.
     */
    public Map<String, Map<Integer, Long>> initGameDetailDataSortMap() {
        Map<String, Map<Integer, Long>> map = new LinkedHashMap<>();
        map.put(KEY_TOP1_GAME_DETAIL_DURATION, initGameSegmentDurationMap());
        map.put(KEY_TOP2_GAME_DETAIL_DURATION, initGameSegmentDurationMap());
        map.put(KEY_TOP3_GAME_DETAIL_DURATION, initGameSegmentDurationMap());
        map.put(KEY_OTHER_GAME_DETAIL_DURATION, initGameSegmentDurationMap());
        return map;
    }

    /***
     * 按uid累加各应用的wifi流量和每张SIM卡的移动数据流量
     */
    private void getGameDataFlow(Context context, long start, long end, Map<Integer, GameDataInfo> map) {
        //for wifi
        querySummary(map, 1, "", start, end);
        //for mobile data
        SubscriptionManager sm = SubscriptionManager.from(context);
        // One mobile query (type 0) runs per active subscription after the wifi query (type 1), so
        // a game's bytes are wifi plus every SIM; with no active subscriptions only wifi is
        // counted.
        List<SubscriptionInfo> subInfoList = sm.getActiveSubscriptionInfoList();
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(context.TELEPHONY_SERVICE);
        if (subInfoList != null) {
            for (SubscriptionInfo subInfo : subInfoList) {
                String subscriberId = Utils.getSubscriberId(tm, subInfo.getSubscriptionId());
                querySummary(map, 0, subscriberId, start, end);
            }
        }
    }

    /**
     * 通过 networkType, subscriberId, startTime, endTime 获取各应用的使用流量
     */
    private void querySummary(Map<Integer, GameDataInfo> map, int networkType, String subscriberId,
                              long start, long end) {
        // One Bucket is reused; getNextBucket overwrites it on each step.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        NetworkStats stats = null;

        try {
            stats = mNetworkStatsManager.querySummary(networkType, subscriberId, start, end);
            // A summary can return several buckets per uid, so received plus sent bytes are
            // accumulated rather than assigned; uids not in the map are skipped.
            do {
                stats.getNextBucket(bucket);
                int uid = bucket.getUid();
                GameDataInfo info = map.get(uid);
                if (info != null) {
                    long dataUsage = info.getUseDataFlow();
                    dataUsage += bucket.getRxBytes() + bucket.getTxBytes();
                    info.setUseDataFlow(dataUsage);
                }
            } while (stats.hasNextBucket());

        } catch (RemoteException e) {
            e.printStackTrace();

        } finally {
            if (stats != null) {
                stats.close();
            }
        }

    }

    /**
     * Returns -1 when the package is not installed, after printing the lookup failure.
     */
    public static int getUidByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int uid = -1;
        try {
            uid = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }
}
