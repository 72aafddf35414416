package com.tencent.southpole.appstore.sdk;

interface ISDKCheckCallback {
    void onCheckResult(String token, int result, String desc);
}
