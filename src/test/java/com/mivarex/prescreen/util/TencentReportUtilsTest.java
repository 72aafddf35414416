/*
 * Registers ReportProvider under its authority and forces Utils.forTencent through reflection. It
 * then calls the report helpers and reads back the rows written to the sysuseraction table. Rows
 * are written in the background, so rows() polls the provider. An expected count of zero makes
 * rows() wait its full time, which shows that nothing arrives late.
 */
package com.mivarex.prescreen.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.mia.reportservice.ReportProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Tencent builds write user actions to the Tencent report service; other builds write none. */
@RunWith(RobolectricTestRunner.class)
public class TencentReportUtilsTest {
    /**
     * Content URI of the table that the report pool writes user actions into.
     */
    private static final Uri ROWS = Uri.parse("content://" + ReportProvider.AUTHORITY + "/sysuseraction");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ReportProvider.class, ReportProvider.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Restores the field to null so a value forced in one test does not reach other tests.
        ReflectionHelpers.setStaticField(Utils.class, "forTencent", null);
    }

    private static void product(boolean tencent) {
        ReflectionHelpers.setStaticField(Utils.class, "forTencent", tencent);
    }

    /** The rows once the report pool has written them: {eventName eid params}. */
    private List<String> rows(int expected) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            rows.clear();
            try (Cursor cursor = app.getContentResolver().query(ROWS, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(4));
                }
            }
            if (rows.size() >= expected && expected > 0) break;
            Thread.sleep(10);
        }
        return rows;
    }

    @Test
    public void tencentBuildsReportTheTapWithItsParams() throws Exception {
        product(true);
        TencentReportUtils.clickShortcut(app, "scan", 2);
        assertEquals("[negative_screen click_shortcut {\"function\":\"scan\",\"position\":2}]", rows(1).toString());
    }

    @Test
    public void otherBuildsReportNothing() throws Exception {
        product(false);
        TencentReportUtils.clickShortcut(app, "scan", 2);
        TencentReportUtils.clickMiniUnfold(app);
        // Gives the pool time to write any rows before the check that it wrote none.
        Thread.sleep(100);
        assertEquals(0, rows(0).size());
    }

    @Test
    public void aVisitIsReportedOnlyAfterMoreThanThreeSeconds() throws Exception {
        product(true);
        // The visit starts now, so the immediate enter call comes well under three seconds later
        // and writes nothing.
        JunkLogUtil.homeEnter(app);
        TencentReportUtils.enterPrescreenHome(app);
        Thread.sleep(100);
        assertEquals(0, rows(0).size());
        // Moving the stored entry time back 3.5 s makes the next enter call count as a visit
        // longer than three seconds.
        app.getSharedPreferences("junk_prescreen", 0).edit()
                .putLong("prescreen_enter", System.currentTimeMillis() - 3500).commit();
        TencentReportUtils.enterPrescreenHome(app);
        // This event has no params, so the row ends with an empty fourth field after the trailing
        // space.
        assertEquals("[negative_screen enter_minusonescreen_home ]", rows(1).toString());
    }
}
