/*
 * Launches an activity for a quick-start tap from an intent URI string, optionally as another
 * user. startAppByFunction parses the string, then clears the selector and the URI-grant flags. It
 * refuses targets that resolve to this package's non-exported activities and adjusts the action
 * for the notes case. Finally it sends the intent through a PendingIntent built for the current
 * user or for the given one.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;

import com.mivarex.prescreen.formiuihome.PALog;
import com.mivarex.prescreen.util.Utils;

import java.util.HashMap;

/**
 * 快速启动工具类，处理点击事件
 */

public class QuickStartUtil {

    private static final String TAG = "QuickStartUtil";
    private static final String MIREF = "PersonalAssistant_QuickStart";
    private static final HashMap<String, String> sMethodMap = new HashMap<>();
    public static final String MIUI_NOTE_PACKAGENAME = "com.miui.notes";
    public static final String ACTION_ADD_MIUI_NOTE = "android.intent.action.INSERT_OR_EDIT";
    public static final String EXTRA_AUTH_CALL_XSPACE = "android.intent.extra.auth_to_call_xspace";
    public static final String PACKAGENAME = "com.miui.personalassistant";

    static {
        sMethodMap.put("10", "getScannerIntent");
        sMethodMap.put("12", "getScannerIntent");
        sMethodMap.put("13", "getScannerIntent");
        sMethodMap.put("14", "getScannerIntent");
        sMethodMap.put("15", "getScannerIntent");
        sMethodMap.put("20", "getNoteIntent");
        sMethodMap.put("30", "getSoundRecorderIntent");
        sMethodMap.put("50", "getScitentificCalculatorIntent");
        sMethodMap.put("51", "getCalculatorIntent");
        sMethodMap.put("52", "getCalculatorIntent");
        sMethodMap.put("61", "getUriIntentZero");
        sMethodMap.put("66", "getWXTimeLineIntent");
        sMethodMap.put("67", "getWXTimeLineIntent");
        sMethodMap.put("70", "getIntentAlipayScan");
        sMethodMap.put("71", "getIntentAlipayCode");
        sMethodMap.put("80", "getUriIntentOne");
        sMethodMap.put("90", "getUriIntentZero");
        sMethodMap.put("120", "getIntentTransCard");
        sMethodMap.put("121", "getIntentPayCardPack");
        sMethodMap.put("130", "getIntentGarbageCleanup");
        sMethodMap.put("181", "getIntentMiStoreFavorite");
        sMethodMap.put("190", "getIntentTaobaoStore");
    }

    private QuickStartUtil() {
    }


    /**
     * 启动 function
     *
     * @param context
     * @param function 点击的对应功能ID
     * @param extra
     * @param handle
     * @param intent   Intent 的 URI 字符串
     */
    public static void startAppByFunction(Context context, String function, Bundle extra, UserHandle handle, String intent) {
        // A null function or context ends the call; otherwise function is only logged, so the
        // intent string alone decides what is launched.
        if (function == null || context == null) {
            return;
        }
        PALog.d(TAG, "startAppByFunction function=" + function);

        try {
            Intent mIntent = null;
            // A null intent string launches nothing.
            if (intent != null) {
                mIntent = Intent.parseUri(intent, 0);
                // Clearing the selector makes resolution use the intent's own action and
                // component, which is what isOwnPrivateActivity checks next.
                mIntent.setSelector(null);
                // The PendingIntent is sent with this app's identity, so clearing the read, write,
                // persistable and prefix grant flags keeps it from passing this app's URI
                // permissions to the target.
                mIntent.setFlags(mIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                if (isOwnPrivateActivity(context, mIntent)) {
                    PALog.e(TAG, "startAppByFunction target not exported: " + mIntent.getComponent());
                    return;
                }
            }

            if (mIntent != null) {
                // The action becomes INSERT_OR_EDIT only when extra names the notes package; the
                // rest of the parsed intent is kept.
                if (extra != null && extra.containsKey("package_name") && MIUI_NOTE_PACKAGENAME.equals(extra.getString("package_name"))) {
                    mIntent.setAction(ACTION_ADD_MIUI_NOTE);
                }
                PALog.i(TAG, "getComponent=" + mIntent.getComponent());
                // 目标用户不是当前用户时按该用户启动
                boolean isOtherUser = handle != null && !handle.equals(Process.myUserHandle());
                // Written on both paths, with false for the current user.
                mIntent.putExtra(EXTRA_AUTH_CALL_XSPACE, isOtherUser);
                PendingIntent pi = null;
                if (isOtherUser) {
                    pi = Utils.getActivityAsUser(
                            context, 0, mIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | Intent.FLAG_ACTIVITY_CLEAR_TASK, null, handle);
                } else {
                    pi = PendingIntent.getActivity(context, 0, mIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    PALog.e(TAG, "PendingIntent.CanceledException", e);
                }
            }
        } catch (Exception e) {
            // Parse errors from Intent.parseUri and any other failure end here and are only
            // logged.
            PALog.e(TAG, "Exception", e);
        }

    }

    /**
     * Resolves with flags 0 and is true only when the match is in this package and not exported;
     * an intent that resolves to nothing gives false and is still sent.
     */
    private static boolean isOwnPrivateActivity(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName)
                && !info.activityInfo.exported;
    }
}
