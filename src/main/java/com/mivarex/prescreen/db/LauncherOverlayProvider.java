package com.mivarex.prescreen.db;

import android.net.Uri;

/**
 * The overlay's content contract: ViewManager watches {@link Notification#CONTENT_URI} for changes
 * while a launcher has the overlay attached.
 */
public class LauncherOverlayProvider {
    public static final String AUTHORITY = "com.mivarex.joy.launcheroverlay";

    public static final class Notification {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notification");
    }
}
