/*
 * Tests QuickStartRepository against the table seeded from the app's assets.
 * QuickStartTestSupport.reset gives each test a fresh table, and its row and names helpers read
 * rows back. The cases cover which rows are seeded and shown, and that every asset entry names
 * existing string and drawable resources. They also cover when initConfigs keeps user edits and
 * when it reseeds, how a user-added row sorts, and the alternate asset chosen on a tencent device.
 */
package com.mivarex.prescreen.database;

import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.names;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport;
import com.mivarex.prescreen.util.FileIOUtils;
import com.mivarex.prescreen.util.JsonHelper;
import com.mivarex.prescreen.util.ResourceUtils;
import com.mivarex.prescreen.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickStartRepositoryTest {
    private QuickStartRepository repository;

    @Before
    public void setUp() throws Exception {
        QuickStartTestSupport.reset();
        repository = QuickStartRepository.getDefault();
    }

    @Test
    public void appSeedsTheTableFromTheAsset() throws Exception {
        // getQuickStarts(1) returns the shown rows in stored order. The type queries filter by
        // both type and show flag, so "qs" with flag 0 yields only the hidden new_contacts.
        assertEquals(Arrays.asList("tencent_mm_timeline", "new_note", "flashlight", "lock_screen", "clear_ram",
                "screen_recorder", "mode_switch"), names(repository.getQuickStarts(1)));
        assertEquals(Arrays.asList("tencent_mm_scan", "alipay_scan"), names(repository.getQuickStartsByType("quick_scan", 1)));
        assertEquals(Arrays.asList("new_contacts"), names(repository.getQuickStartsByType("qs", 0)));
        // Intents are stored as URI strings and parsed back with Intent.parseUri; rows that open
        // nothing, such as lock_screen, keep a null intent.
        Intent note = Intent.parseUri(row("new_note").intent, 0);
        assertEquals("com.miui.notes.ui.NotesListActivity", note.getComponent().getClassName());
        assertEquals("alipays://platformapi/startapp?saId=10000007", row("alipay_scan").intent);
        assertNull(row("lock_screen").intent);
    }

    @Test
    public void everyAssetEntryNamesResourcesOfTheApp() {
        Context context = App.getInstance();
        for (String asset : new String[]{"quickstart.json", "quickstart_tencent.json"}) {
            QuickStartRepository.QuickStartBean bean = JsonHelper.fromJson(
                    FileIOUtils.readFileFromAsset(context, asset), QuickStartRepository.QuickStartBean.class);
            for (QuickStartRepository.QuickStartBean.QuickStart entry : bean.quickstart) {
                // The entry's name is the assertion message, so a failure names the missing
                // resource; an id of 0 means no resource exists by that name.
                assertNotEquals(entry.title, 0, ResourceUtils.getStringId(context, entry.title));
                assertNotEquals(entry.subTitle, 0, ResourceUtils.getStringId(context, entry.subTitle));
                assertNotEquals(entry.icon, 0, ResourceUtils.getDrawableId(context, entry.icon));
            }
        }
    }

    @Test
    public void userChangesStayUnlessAnOldSmallGamesRowAsksForReseeding() {
        // Hiding new_note is a user edit, and it survives a plain initConfigs.
        QuickStart note = row("new_note");
        note.show = 0;
        repository.insertOrUpdate(note);
        repository.initConfigs();
        assertEquals(0, row("new_note").show);

        // A row named small_games with type qs makes initConfigs reseed: that row disappears and
        // new_note is shown again, so the earlier user edit is lost.
        QuickStart old = new QuickStart();
        old.packageName = "small_games";
        old.type = "qs";
        repository.insertOrUpdate(old);
        repository.initConfigs();
        assertNull(row("small_games"));
        assertEquals(1, row("new_note").show);
    }

    @Test
    public void contactShortcutsAreReadBackAmongTheShownOnesInOrder() {
        // A contact row with order 2 lands third in the shown list, after the first two seeded
        // rows and ahead of flashlight.
        QuickStart contact = new QuickStart();
        contact.packageName = "contacts7";
        contact.type = "contacts";
        contact.intent = "7";
        contact.show = 1;
        contact.order = 2;
        repository.insertOrUpdate(contact);
        assertEquals(Arrays.asList("tencent_mm_timeline", "new_note", "contacts7", "flashlight"),
                names(repository.getQuickStarts(1)).subList(0, 4));
    }

    @Test
    public void aTencentDeviceIsSeededFromTheTencentAsset() {
        // Utils caches its tencent check in forTencent, so that field is nulled after the property
        // changes. The finally block restores both, so later tests see a regular device.
        ShadowSystemProperties.override("ro.jui.custom.product", "tencent");
        ReflectionHelpers.setStaticField(Utils.class, "forTencent", null);
        try {
            // The small_games row forces a reseed, this time from the tencent asset, which
            // supplies the quick_car rows.
            QuickStart old = new QuickStart();
            old.packageName = "small_games";
            repository.insertOrUpdate(old);
            repository.initConfigs();
            assertEquals(Arrays.asList("tencent_mm_car_code", "alipay_car_code"),
                    names(repository.getQuickStartsByType("quick_car", 1)));
        } finally {
            ShadowSystemProperties.override("ro.jui.custom.product", "");
            ReflectionHelpers.setStaticField(Utils.class, "forTencent", null);
        }
    }
}
