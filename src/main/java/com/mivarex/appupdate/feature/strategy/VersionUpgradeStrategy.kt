package com.mivarex.appupdate.feature.strategy

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.mivarex.appupdate.data.model.ResponseApkUpgradeModel
import com.mivarex.appupdate.enums.NetWorkType
import com.mivarex.appupdate.feature.upgrade.VersionUpgradeActivity
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.main.BsuSpace
import com.mivarex.appupdate.utils.AppStateUtils
import com.mivarex.appupdate.utils.DefineUtils
import com.mivarex.appupdate.utils.NetTypeUtils
import com.mivarex.appupdate.utils.SharedPrefUtils
import com.mivarex.appupdate.utils.SpTipsUtils
import com.mivarex.appupdate.utils.downloadandinstall.BreakPointDownload
import com.mivarex.appupdate.utils.downloadandinstall.DownloadStateListener
import com.mivarex.appupdate.utils.logutils.LogUtils

/**
 * Decides what a found upgrade leads to: the upgrade dialog, a silent download in the background,
 * or nothing, from the library's switches and UpgradeDialogStrategy's show limits.
 */
class VersionUpgradeStrategy {

    private lateinit var data: ResponseApkUpgradeModel
    private var checkByHand = false

    fun initStrategy(data: ResponseApkUpgradeModel, checkByHand: Boolean): VersionUpgradeStrategy {
        this.data = data
        this.checkByHand = checkByHand
        return this
    }

    fun startUpgradeStrategy() {
        val sp = SharedPrefUtils.getInstance(appContext)
        if (!sp.getBoolean(SpTipsUtils.ALLOW_SHOW_DIALOG_OR_NOT)) {
            LogUtils.log("Upgrade dialog not allowed now.", "i", TAG)
            return
        }
        // Outside the app the dialog shows only when allowed; otherwise the package may be fetched
        // and installed silently on Wi-Fi.
        if (AppStateUtils.isBackground(appContext) && !sp.getBoolean(SpTipsUtils.SHOW_DIALOG_OUTSIDE_OR_NOT)) {
            if (BsuSpace.getBackgroundDownloadOnWifiState(appContext)
                && NetTypeUtils.getNetworkState(appContext) == NetWorkType.WIFI.type) {
                BreakPointDownload().startDownload(data.`package`.apkUrl!!, apkName(appContext, data),
                    silentListener, false, data.`package`.apkMd5!!, data.`package`.apkSize!!, true)
            }
            return
        }
        // A manual check always shows; an automatic one within the server's show limits.
        if (!checkByHand && !UpgradeDialogStrategy().showDialogOrNot(data)) {
            return
        }
        val intent = Intent(appContext, VersionUpgradeActivity::class.java)
        intent.putExtra(DefineUtils.SHOW_WHICH_DIALOG, DefineUtils.SHOW_UPGRADE_DIALOD)
        intent.putExtra(SpTipsUtils.RESPONSE_DATA, Gson().toJson(data))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        appContext.startActivity(intent)
    }

    private val silentListener = object : DownloadStateListener {
        override fun onProgress(progress: Int) {}
        override fun onSuccess() = LogUtils.log("Background upgrade installed.", "i", TAG)
        override fun onFailed(type: Int) = LogUtils.log("Background upgrade failed: $type", "e", TAG)
        override fun onPaused() {}
        override fun onCanceled() {}
    }

    private val appContext: Context
        get() = BsuApplication.getInstance().getMyContext()!!

    companion object {
        private const val TAG = "VersionUpgradeStrategy"

        /**
         * The file name the package is saved under in DefineUtils.APK_SAVE_PATH.
         */
        fun apkName(context: Context, data: ResponseApkUpgradeModel): String {
            return context.packageName + "_" + data.`package`.versionName + ".apk"
        }
    }
}
