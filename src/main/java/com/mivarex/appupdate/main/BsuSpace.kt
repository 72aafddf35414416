/*
 * Public entry point for upgrade checks and for per-app download and dialog switches, all kept in
 * SharedPrefUtils. checkUpgradeWithCallBack treats the SDK as ready only when BsuApplication holds
 * a context and a non-empty value is stored under app_id. Otherwise the listener receives a
 * failure with SDK_DO_NOT_INIT. The other methods take a Context and reach preferences through its
 * application context, so they work without the stored context.
 */
package com.mivarex.appupdate.main

import android.content.Context
import com.mivarex.appupdate.feature.upgrade.VersionCheckHelper
import com.mivarex.appupdate.feature.upgrade.VersionCheckListener
import com.mivarex.appupdate.utils.SharedPrefUtils

object BsuSpace {

    const val SUCCESS: String = "Success."
    const val SDK_DO_NOT_INIT: String = "SDK do not init.."

    private fun getAppContext(): Context? {
        return BsuApplication.getInstance().getMyContext()
    }

    /**
     * 检查更新，结果通过回调返回；SDK未初始化时直接回调失败
     */
    fun checkUpgradeWithCallBack(checkByHand: Boolean, doUpgradeTaskOrNot: Boolean, versionCheckListener: VersionCheckListener) {
        if (getAppContext() != null) {
            val appId = SharedPrefUtils.getInstance(getAppContext()!!).getString("app_id")
            if (appId != null && appId.isNotEmpty()) {
                VersionCheckHelper().checkUpgradeWithCallBack(checkByHand, versionCheckListener, doUpgradeTaskOrNot)
                return
            }
        }

        // Reached both when no context exists and when app_id is missing or empty.
        versionCheckListener.onCheckComplete(false, SDK_DO_NOT_INIT)
    }

    /**
     * 获取是否允许在后台下载更新
     */
    fun getBackgroundDownloadOnWifiState(context: Context): Boolean {
        return SharedPrefUtils.getInstance(context.applicationContext).getBoolean("allow_upgrade_background_or_not")
    }

    /**
     * 设置是否允许在后台下载更新，默认true
     */
    fun allowDownloadInBackground(context: Context, downloadBackground: Boolean = true): String {
        SharedPrefUtils.getInstance(context.applicationContext).put("allow_upgrade_background_or_not", downloadBackground)
        return SUCCESS
    }

    /**
     * 设置检查更新时是否允许展示对话框
     */
    fun allowShowDialogOrNot(context: Context, allowShowDialogOrNot: Boolean) {
        SharedPrefUtils.getInstance(context.applicationContext).put("allow_show_dialog_or_not", allowShowDialogOrNot)
    }
}
