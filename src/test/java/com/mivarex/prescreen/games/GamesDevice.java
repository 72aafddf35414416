package com.mivarex.prescreen.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.mivarex.appusage.AppUsageProvider;
import com.smartpolicy.core.ProviderPeek;
import com.tencent.southpole.appstore.service.SDKService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The device the game cards run on: installed apps with launcher icons, the ROM's usage and app-kind data, the store. */
public final class GamesDevice {
    private GamesDevice() {
    }

    /** Installs packageName with a launcher activity; a game when game is true. */
    public static void install(Application app, String packageName, String label, int uid, boolean game) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        info.uid = uid;
        info.enabled = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        activity.applicationInfo = info;
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(Process.myUserHandle(), launcherInfo);
        if (game) {
            ProviderPeek.setScene(packageName, 1);
        }
    }

    /** Registers the ROM's usage provider and the app store's service. */
    public static void hosts(Application app) {
        AppUsageProvider.clear();
        Robolectric.setupContentProvider(AppUsageProvider.class, AppUsageProvider.AUTHORITY);
        shadowOf(app).setComponentNameAndServiceForBindService(SDKService.COMPONENT,
                Robolectric.setupService(SDKService.class).onBind(null));
    }
}
