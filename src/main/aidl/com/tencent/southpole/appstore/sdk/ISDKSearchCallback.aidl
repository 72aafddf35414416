package com.tencent.southpole.appstore.sdk;

interface ISDKSearchCallback {
    void onSearchResult(String key, String resultJson);
}
