/*
 * Starts one resumable APK download by handing every option, as strings, to a new
 * BreakPointDownloadUtils task.
 */
package com.mivarex.appupdate.utils.downloadandinstall

class BreakPointDownload {

    fun startDownload(
        downloadUrl: String, apkName: String,
        downloadStateListener: DownloadStateListener,
        isNeedInstall: Boolean = false, apkMD5: String = "",
        apkSize: Long = 0, silenceInstall: Boolean = false, needResultOrNot: Boolean = false,resData:String? = ""
    ) {
        val breakPointDownloadUtils = BreakPointDownloadUtils(downloadStateListener)
        // The argument order must match the positions BreakPointDownloadUtils reads from params.
        breakPointDownloadUtils.execute(
            downloadUrl, apkName, apkMD5, apkSize.toString(),
            isNeedInstall.toString(), silenceInstall.toString(), needResultOrNot.toString(),resData
        )
    }
}
