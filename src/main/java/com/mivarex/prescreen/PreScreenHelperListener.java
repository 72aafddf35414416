package com.mivarex.prescreen;

import android.content.Context;

/**
 * What the page's views ask of the variant that hosts them (overlay: PrescreenView, MIUI home:
 * AssistHolderView): consent, card switches, the search engine and the window's geometry.
 */
public interface PreScreenHelperListener {
    void agreeProtocolAndPolicy(Context context);

    boolean isAgreeProtocolAndPolicy(Context context);

    void saveSwitchState(Context context, String key, boolean state);

    boolean getSwitchState(Context context, String key);

    int getSearchEngineSelected(Context context);

    void saveSearchEngineSelected(Context context, int id);

    int getVirtualKeyHeight();

    boolean isMIUI();
}
