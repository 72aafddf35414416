// Stand-in for the ROM's smart-policy ProviderPeek (com.smartpolicy.core, not served): tells an
// app's scene (0x01 = game) from the app kinds the run gives (setScene).
package com.smartpolicy.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderPeek {
    private static final Map<String, Integer> SCENES = new ConcurrentHashMap<>();

    public ProviderPeek() {
    }

    public static void setScene(String packageName, int scene) {
        SCENES.put(packageName, scene);
    }

    public static void clear() {
        SCENES.clear();
    }

    /** The scene of packageName; 0 when it is not known. */
    public int query(String packageName) {
        Integer scene = SCENES.get(packageName);
        return scene != null ? scene : 0;
    }
}
