/*
 * Adjusts the system bars of a window and measures them. hideStatusBar toggles the fullscreen flag
 * on the window of the activity held by AssistantApplication. setStatusBarLight and
 * setStatusBarDark change the status-bar icon style, and the dark variant first makes a reflective
 * vendor call. The two height getters read the platform's dimension resources, and the navigation
 * height is reported only when hasNavBar says a bar is shown. Every method is static and no state
 * is kept.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.formiuihome.PALog;

import java.lang.reflect.Method;

public class StatusBarUtil {
    private static final String XIAOMI_FULLSCREEN_GESTURE = "force_fsg_nav_bar";
    private static final String TAG = "StatusBarUtil";

    public static final int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;

    private static final int EXTRA_FLAG_STATUS_BAR_TRANSPARENT = 0x1;
    private static final int EXTRA_FLAG_STATUS_BAR_DARK_MODE = 0x10;
    private static final int EXTRA_FLAG_STATUS_BAR_TRANSPARENT_MASK = EXTRA_FLAG_STATUS_BAR_TRANSPARENT
            | EXTRA_FLAG_STATUS_BAR_DARK_MODE;

    private static final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";
    private static final String NAV_BAR_HEIGHT_RES_NAME = "navigation_bar_height";

    private StatusBarUtil() {}
    /**
     * Any null along the application, activity and window chain throws inside the try, so the
     * failure is only logged and the flag stays as it was.
     */
    public static void hideStatusBar(Context context, boolean enable){
        try {
            if (enable){
                AssistantApplication.getInstance(context.getApplicationContext()).getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }else {
                AssistantApplication.getInstance(context.getApplicationContext()).getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }catch (Exception e){
            PALog.e(TAG, "hideStatusBar "+e.getMessage());
        }
    }

    /**
     * Returns 0 for a null context, or when the framework has no status_bar_height dimension,
     * because getIdentifier yields 0 for a missing name.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) return 0;
        int result = 0;
        int resourceId = context.getResources().getIdentifier(STATUS_BAR_HEIGHT_RES_NAME, "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Clears the light-status-bar bit and one further bit from the current visibility, and keeps
     * every other flag the decor view already had.
     */
    public static void setStatusBarLight(Window window){
        window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~
                0x00000010);
    }

    /**
     * The reflective setExtraFlags(flag, flag) on MiuiWindowManager sets the dark-mode extra flag,
     * and any failure there is printed and skipped. The public call afterwards replaces the whole
     * visibility value instead of adding to it, so flags set earlier on the decor view are
     * dropped.
     */
    public static void setStatusBarDark(Window window){
        try {
            Class windowClass = window.getClass();
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = windowClass.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window,darkModeFlag,darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
    /**
     * With a bar shown, the framework's navigation_bar_height is returned; when hasNavBar is false
     * the result is 0.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) return 0;
        int result = 0;
        if (hasNavBar(context)) {
            int resourceId = context.getResources().getIdentifier(NAV_BAR_HEIGHT_RES_NAME, "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Starts from true and stays true when the window-manager service is unavailable or reflection
     * fails. It is then forced to false when the global force_fsg_nav_bar setting is non-zero.
     * Example: the service says true and the setting is 1, so the result is false.
     */
    public static boolean hasNavBar(Context context){
        boolean hasNavigationBar = true;
        try{
            Object windowManager = WindowManagerGlobal.getWindowManagerService();
            if (windowManager != null){
                int displayId = (int)Context.class.getMethod("getDisplayId").invoke(context);
                hasNavigationBar = (boolean)windowManager.getClass().getMethod("hasNavigationBar",int.class).invoke(windowManager,displayId);
            }
        }catch (Exception e){
            e.printStackTrace();
            hasNavigationBar = true;
        }

        // MIUI full-screen gestures hide the navigation bar
        return hasNavigationBar && Settings.Global.getInt(context.getContentResolver(),XIAOMI_FULLSCREEN_GESTURE,0) == 0;
    }
}
