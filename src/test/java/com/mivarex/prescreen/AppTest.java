/*
 * Checks that Robolectric brings up the manifest's App as the running Application, with the
 * expected package name and app_name string.
 */
package com.mivarex.prescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void applicationComesUpFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertEquals("com.mivarex.joy", App.getInstance().getContext().getPackageName());
        assertEquals("Minus One", App.getInstance().getString(R.string.app_name));
    }
}
