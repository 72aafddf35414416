package com.mivarex.prescreen.start;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.mivarex.analyticssdk.BsEventAgent;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.TencentReportUtils;
import com.mivarex.prescreen.util.Utils;
import com.tencent.mia.reportservice.ReportProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

/**
 * Usage statistics (job 23): a visit and two taps go through JunkLogUtil and the app's provider
 * ("upload_data") to the analytics stand-in; then, on a device whose product is "tencent" and
 * which has the Tencent report service installed, TencentReportUtils writes its rows there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsageReportStart {

    @Test
    public void usageReports() throws Exception {
        Start.OUT.mkdirs();
        Application app = RuntimeEnvironment.getApplication();

        JunkLogUtil.homeEnter(app);
        JunkLogUtil.clickLog(app, "/home/search/input");
        JunkLogUtil.shortcutClick(app, "com.android.camera/.Camera");
        Thread.sleep(20);
        JunkLogUtil.homeExit(app, 8, "100");
        StringBuilder events = new StringBuilder();
        for (BsEventAgent.Event event : BsEventAgent.getInstance(app).events()) {
            events.append(event).append('\n');
        }
        Start.log("usage_events", events.toString());

        ProviderInfo info = new ProviderInfo();
        info.authority = ReportProvider.AUTHORITY;
        Robolectric.buildContentProvider(ReportProvider.class).create(info);
        ShadowSystemProperties.override("ro.jui.custom.product", "tencent");
        setForTencentCache(null);
        try {
            TencentReportUtils.clickShortcut(app, "scan", 1);
            TencentReportUtils.clickRecentGame(app, "Chess", 2);
            Uri uri = Uri.parse("content://" + ReportProvider.AUTHORITY + "/sysuseraction");
            StringBuilder rows = new StringBuilder("isForTencent=" + Utils.isForTencent() + "\n");
            for (int i = 0; i < 200; i++) {
                try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor.getCount() == 2) {
                        while (cursor.moveToNext()) {
                            rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1))
                                    .append(' ').append(cursor.getString(4)).append('\n');
                        }
                        break;
                    }
                }
                Thread.sleep(10);
            }
            Start.log("tencent_reports", rows.toString());
        } finally {
            ShadowSystemProperties.override("ro.jui.custom.product", "");
            setForTencentCache(null);
        }
    }

    /** Utils keeps the product check once read; a device booted with another product starts unread. */
    private static void setForTencentCache(Boolean value) throws Exception {
        Field field = Utils.class.getDeclaredField("forTencent");
        field.setAccessible(true);
        field.set(null, value);
    }
}
