package com.tencent.southpole.appstore.sdk;

/**
 * Callback from appstore sdk.
 */
public interface SDKCategoryCallback {
    void onCategoryResult(String resultJson);
}
