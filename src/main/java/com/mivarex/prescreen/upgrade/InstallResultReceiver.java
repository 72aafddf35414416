/*
 * Receives the installer's result broadcast, logs its status and package name, and passes the
 * intent's file_path extra to OTAManager.apkInstallFail for every status other than success.
 */
package com.mivarex.prescreen.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

public class InstallResultReceiver extends BroadcastReceiver {

    private static String TAG = "InstallResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {

            //0 成功，其余视为安装失败
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            String pkg = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);

            String apkFilePath = intent.getStringExtra("file_path");

            Log.i(TAG, "onReceive: " + status + " pkg: " + pkg);
            if (status == PackageInstaller.STATUS_SUCCESS) {
                Log.i(TAG, "install success");

            } else {
                Log.e(TAG, "install failed");
                Log.d(TAG, "onReceive: apkFilePath=" + apkFilePath);
                OTAManager.getInstance().apkInstallFail(apkFilePath);
            }
        }
    }
}
