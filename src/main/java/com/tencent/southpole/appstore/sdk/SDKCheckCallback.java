package com.tencent.southpole.appstore.sdk;

/**
 * Callback from appstore sdk.
 */
public interface SDKCheckCallback {
    void onCheckResult(String token, int result, String desc);
}
