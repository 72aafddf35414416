package com.mivarex.prescreen.util;

import android.content.Context;

/**
 * Looks resources up by name in the "com.mivarex.joy" package. Both methods return 0 for a null
 * context or a name not found.
 */
public class ResourceUtils {
    private static final String RES_PKG = "com.mivarex.joy";

    public static int getStringId(Context context, String field) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(field, "string", RES_PKG);
    }

    public static int getDrawableId(Context context, String field) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(field, "drawable", RES_PKG);
    }
}
