package com.tencent.southpole.appstore.sdk;

/**
 * Callback from appstore sdk for cover install check.
 */
public interface CoverInstallCheckCallback {
    /**
     * firstLaunch receives the int the service reports as management_flag.
     */
    void onCoverInstallCheckResult(String result, int firstLaunch);
}
