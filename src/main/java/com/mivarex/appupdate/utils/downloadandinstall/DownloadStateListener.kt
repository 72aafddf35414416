package com.mivarex.appupdate.utils.downloadandinstall

/**
 * Results of BreakPointDownloadUtils, on the main thread.
 */
interface DownloadStateListener {
    fun onProgress(progress: Int)
    fun onSuccess()
    fun onFailed(type: Int)
    fun onPaused()
    fun onCanceled()
}
