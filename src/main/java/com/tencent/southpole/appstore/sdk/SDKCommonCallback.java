package com.tencent.southpole.appstore.sdk;

/**
 * Callback from appstore sdk.
 */
public interface SDKCommonCallback {
    void onResult(int ret, String response);
}
