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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.app.usage.NetworkStatsManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.os.Process;

import com.mivarex.appusage.AppUsageProvider;
import com.smartpolicy.core.ProviderPeek;
import com.tencent.southpole.appstore.service.SDKService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        // its icon: a square of a colour of its own, of a size of its own (the one Drawable is
        // shared by every view that shows it, so they must not each size it to themselves)
        Bitmap icon = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.HSVToColor(new float[]{(packageName.hashCode() & 0xff) * 360f / 256, 0.6f, 0.85f}));
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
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

    private static final Map<Integer, long[]> TRAFFIC = new ConcurrentHashMap<>();

    /** Traffic (bytes received and sent) of uid in any period asked. */
    public static void traffic(int uid, long rxBytes, long txBytes) {
        TRAFFIC.put(uid, new long[]{rxBytes, txBytes});
    }

    /**
     * Registers the ROM's usage provider, the app store's service and the system's network-stats
     * service (Robolectric has none), which answers the traffic given by traffic().
     */
    public static void hosts(Application app) {
        TRAFFIC.clear();
        final Object session = Proxy.newProxyInstance(GamesDevice.class.getClassLoader(),
                new Class<?>[]{INetworkStatsSession.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getSummaryForAllUid")) {
                        return null;
                    }
                    NetworkStats stats = new NetworkStats(System.currentTimeMillis(), TRAFFIC.size());
                    for (Map.Entry<Integer, long[]> uid : TRAFFIC.entrySet()) {
                        stats.insertEntry("wlan0", uid.getKey(), 0, 0, uid.getValue()[0], 1, uid.getValue()[1], 1, 0);
                    }
                    return stats;
                });
        Object service = Proxy.newProxyInstance(GamesDevice.class.getClassLoader(),
                new Class<?>[]{INetworkStatsService.class},
                (proxy, method, args) -> method.getName().startsWith("openSession") ? session : null);
        shadowOf(app).setSystemService(Context.NETWORK_STATS_SERVICE,
                new NetworkStatsManager(app, (INetworkStatsService) service));
        AppUsageProvider.clear();
        Robolectric.setupContentProvider(AppUsageProvider.class, AppUsageProvider.AUTHORITY);
        shadowOf(app).setComponentNameAndServiceForBindService(SDKService.COMPONENT,
                Robolectric.setupService(SDKService.class).onBind(null));
    }
}
