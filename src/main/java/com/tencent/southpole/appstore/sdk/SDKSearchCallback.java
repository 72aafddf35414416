package com.tencent.southpole.appstore.sdk;

/**
 * Callback from appstore sdk.
 */
public interface SDKSearchCallback {
    void onSearchResult(String key, String resultJson);
}
