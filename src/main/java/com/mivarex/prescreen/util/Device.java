/*
 * Reads the full metrics of the default display through WindowManager and subtracts the
 * navigation-bar height taken from the framework's dimen resources.
 */
package com.mivarex.prescreen.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The screen's size in pixels.
 */
public class Device {

    public static int getDisplayWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /** The full height of the display less the navigation bar's height. */
    public static int getRealDisplayHeightWithoutNav(Context context) {
        // The bar's height is subtracted whether or not a bar is shown: a real height of 2400 with
        // a 126-pixel bar gives 2274.
        return getRealMetrics(context).heightPixels - getNavigationBarHeight(context);
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the resource doesn't exist, which then counts as no bar.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
