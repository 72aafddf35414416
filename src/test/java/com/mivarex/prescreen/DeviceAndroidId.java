package com.mivarex.prescreen;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The device's ANDROID_ID, there before the app starts (App sets up the update library, which
 * reads it through Settings.System; a device forwards that to Secure, Robolectric holds none).
 */
public class DeviceAndroidId implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Settings.System.putString(null, Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }
}
