/*
 * Runs a ContentProvider call against PreScreenProvider.PRESCREEN_URI and returns the Bundle it
 * gives back.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;

import com.mivarex.prescreen.formiuihome.provider.PreScreenProvider;

public class PreScreenProviderUtils {

    /**
     * Returns null when no client can be acquired, when the provider returns null or when the call
     * throws; the finally block closes the client on every path.
     */
    public static Bundle call(Context context, String method, String arg, Bundle extras) {
        ContentProviderClient contentProviderClient = null;
        Bundle sBundle = null;
        try {
            contentProviderClient = context.getContentResolver().acquireContentProviderClient(PreScreenProvider.PRESCREEN_URI);
            if (contentProviderClient != null) {
                sBundle = contentProviderClient.call(method, arg, extras);
            }
            return sBundle;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        return sBundle;
    }
}
