package com.mivarex.prescreen.util;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that the current user has on the desktop.
 */
public class AppManagerUtils {

    /** Packages with a launcher activity for the current user, each once. */
    public static List<String> getDesktopPkgListByCurrentUser(Context context) {
        List<String> packages = new ArrayList<>();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps == null) {
            return packages;
        }
        for (LauncherActivityInfo info : launcherApps.getActivityList(null, Process.myUserHandle())) {
            String packageName = info.getComponentName().getPackageName();
            if (!packages.contains(packageName)) {
                packages.add(packageName);
            }
        }
        return packages;
    }
}
