package com.mivarex.prescreen.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * MiuiHomeStart on a device whose product property is "tencent" (Utils.isForTencent()). The
 * product is read once per process, and the card lists are built from it: this class's own
 * configuration gives it a process image (sandbox) of its own, booted with that property.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", instrumentedPackages = "com.mivarex.prescreen.start.tencentdevice")
public class MiuiHomeTencentStart {

    @Test
    public void miuiHomeTencent() throws Exception {
        ShadowSystemProperties.override("ro.jui.custom.product", "tencent");
        MiuiHomeStart.play("miuihome_tencent");
    }
}
