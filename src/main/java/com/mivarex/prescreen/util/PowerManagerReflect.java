package com.mivarex.prescreen.util;

import android.os.PowerManager;

import java.lang.reflect.Method;

/**
 * Calls PowerManager's hidden goToSleep(long). It needs the DEVICE_POWER permission, which only a
 * system app holds; without it the call fails and is logged.
 */
public class PowerManagerReflect {
    private static final String TAG = "PowerManagerReflect";

    public static void goToSleep(PowerManager powerManager, long time) {
        try {
            Method method = PowerManager.class.getMethod("goToSleep", long.class);
            method.invoke(powerManager, time);
        } catch (Exception e) {
            LogUtils.w(TAG, "goToSleep failed: " + e);
        }
    }
}
