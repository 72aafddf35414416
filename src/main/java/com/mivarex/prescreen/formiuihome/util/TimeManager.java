package com.mivarex.prescreen.formiuihome.util;

import android.os.SystemClock;

/**
 * Server time: the Date of the quickest reply (TimeCalibrationInterceptor) carried forward by the
 * device's monotonic clock. Before any reply it is the device time.
 */
public class TimeManager {
    private static final TimeManager INSTANCE = new TimeManager();
    private long mServerTime;
    private long mElapsedAtServerTime = -1;

    public static TimeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initServerTime(long serverTime) {
        mServerTime = serverTime;
        mElapsedAtServerTime = SystemClock.elapsedRealtime();
    }

    public synchronized long getServiceTime() {
        if (mElapsedAtServerTime < 0) {
            return System.currentTimeMillis();
        }
        return mServerTime + SystemClock.elapsedRealtime() - mElapsedAtServerTime;
    }
}
