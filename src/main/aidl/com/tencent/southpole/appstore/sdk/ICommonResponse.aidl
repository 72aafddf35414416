package com.tencent.southpole.appstore.sdk;

interface ICommonResponse {
    void onResponse(int ret, String response);
}
