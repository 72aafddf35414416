package com.tencent.southpole.appstore.sdk;

interface ICoverInstallCheckCallback {
    void onCoverInstallCheck(String result, int management_flag);
}
