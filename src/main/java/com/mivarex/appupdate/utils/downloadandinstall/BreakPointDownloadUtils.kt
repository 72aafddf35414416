/*
 * Runs a resumable APK download on an AsyncTask worker, then optionally verifies and installs the
 * result. doInBackground resumes from the size of a partial file, requests the remaining bytes
 * with an HTTP range, writes them into that file and renames it to the APK name at end of stream.
 * Progress flows through publishProgress and onProgressUpdate to the listener. onPostExecute turns
 * the returned status code into a listener callback, and failedType carries the error kind.
 * pauseDownload and cancelDownload set flags that the copy loop polls, and an IOException leads to
 * delayed recursive retries that share the retry counter and delay fields.
 */
package com.mivarex.appupdate.utils.downloadandinstall

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask

import com.mivarex.appupdate.enums.UpgradeErrorTypes
import com.mivarex.appupdate.feature.report.APIEventReport
import com.mivarex.appupdate.feature.report.APIEventReportType
import com.mivarex.appupdate.feature.upgrade.VersionUpgradeActivity
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.utils.ApkCheckUtils
import com.mivarex.appupdate.utils.AppStateUtils
import com.mivarex.appupdate.utils.DefineUtils
import com.mivarex.appupdate.utils.FileUtil
import com.mivarex.appupdate.utils.NetTypeUtils

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.io.Serializable
import java.util.Objects

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Arguments arrive as strings: 0 url, 1 apk name, 2 md5, 3 size, 4 install after download, 5
 * silent install, 6 open the upgrade screen when the network is lost, 7 response data.
 */
class BreakPointDownloadUtils(private val listener: DownloadStateListener) :
    AsyncTask<String?, Int, Int>() {

    /**
     * Status codes returned by doInBackground and mapped to listener callbacks in onPostExecute.
     */
    companion object {
        val TYPE_SUCCESS = 0
        val TYPE_FAILED = 1
        val TYPE_PAUSED = 2
        val TYPE_CANCELED = 3
    }

    /**
     * Every recursive retry of doInBackground shares these: the attempt count and the next wait,
     * starting at 2000 ms.
     */
    private var retryTimes: Int = 1
    private var retryLong: Long? = 2000L

    /**
     * Volatile because pauseDownload and cancelDownload may run on another thread while the worker
     * loop reads these flags.
     */
    @Volatile private var isCanceled = false
    @Volatile private var isPaused = false
    /**
     * Highest percentage already sent to the listener, so repeated or lower values are dropped.
     */
    private var lastProgress: Int = 0
    /**
     * Set just before a TYPE_FAILED return and passed to listener.onFailed.
     */
    private var failedType = 0

    @SuppressLint("WrongThread")
    override fun doInBackground(vararg params: String?): Int? {
        // A network state of 0 fails at once with EMPTY_NET_WORK_ERROR, before any file work.
        if (NetTypeUtils.getNetworkState(Objects.requireNonNull(getAppContext())) == 0) {
            failedType = UpgradeErrorTypes.EMPTY_NET_WORK_ERROR.type
            return TYPE_FAILED
        }
        val apkFilePath = DefineUtils.APK_SAVE_PATH
        val apkFileDir = File(apkFilePath)
        // mkdirs runs only when the directory is missing, and failing to create it ends the task.
        if (!apkFileDir.exists() && !apkFileDir.mkdirs()) {
            failedType = UpgradeErrorTypes.CREATE_FOLDER_FAILED.type
            return TYPE_FAILED
        }
        val downloadUrl = params[0]!!
        // partially downloaded data is kept under the apk name with a "bd" suffix
        val apkName = File(DefineUtils.APK_SAVE_PATH + params[1] + "bd")
        val apkFile = File(DefineUtils.APK_SAVE_PATH + params[1])
        // Offset to resume from is the length of the partial file. With no partial file or finished
        // APK, a save directory that FileUtil.isFileEmpty reports as non-empty is wiped and the
        // download starts at 0.
        val downloadLength: Long = when {
            apkName.exists() -> {
                apkName.length()
            }

            !apkFile.exists() && !FileUtil.isFileEmpty(DefineUtils.APK_SAVE_PATH) -> {
                FileUtil.deleteDir(File(DefineUtils.APK_SAVE_PATH))
                apkFileDir.mkdirs()
                0
            }

            else -> {
                // A finished APK is used without downloading when it passes checkNewApk for the
                // requested install mode. Otherwise the download restarts from offset 0.
                if (apkFile.exists()) {
                    if (params[4] == "true" && installApk(
                            DefineUtils.APK_SAVE_PATH + params[1],
                            params[2]!!,
                            params[3]!!.toLong()
                        )
                    ) {
                        return TYPE_SUCCESS
                    }
                    if (params[5] == "true" && AppStateUtils.isBackground(getAppContext()) &&
                        checkNewApk(
                            DefineUtils.APK_SAVE_PATH + params[1],
                            params[2]!!,
                            params[3]!!.toLong()
                        )
                    ) {
                        InstallApkSilent.installApkSilent(
                            getAppContext(),
                            DefineUtils.APK_SAVE_PATH + params[1]
                        )
                        FileUtil.deleteFile(DefineUtils.APK_SAVE_PATH + params[1])
                        return TYPE_SUCCESS
                    }
                }
                0
            }
        }


        // A separate full GET measures the total size. Its helper yields 0 on a failed response or
        // an IOException, and that ends the task here.
        val contentLength = getContentLength(downloadUrl)
        if (contentLength == 0L) {
            failedType = UpgradeErrorTypes.DOWNLOAD_RESOURCE_IS_NULL.type
            return TYPE_FAILED
        }

        val client: OkHttpClient = OkHttpClient()
        // Asks only for the bytes from the resume offset to the end; for example, a 4096-byte
        // partial file sends bytes=4096-.
        val request: Request = Request.Builder()
            .addHeader("RANGE", "bytes=" + downloadLength + "-")
            .url(downloadUrl)
            .build()
        var inputStream: InputStream? = null
        var savedFile: RandomAccessFile? = null
        try {
            val response = client.newCall(request).execute() ?: return TYPE_FAILED
            // A resumed request must come back as 206, because a 200 carries the whole file. In
            // that case the partial file is deleted, as it is on 416, so the next start begins at
            // 0.
            if (!response.isSuccessful() || (downloadLength > 0 && response.code() != 206)) {
                if (response.isSuccessful() || response.code() == 416) apkName.delete()
                response.close()
                failedType = UpgradeErrorTypes.DOWNLOAD_RESOURCE_IS_NULL.type
                return TYPE_FAILED
            }
            inputStream = response.body()!!.byteStream()
            savedFile = RandomAccessFile(apkName, "rw")
            // Writing starts right after the bytes already on disk, so the partial file grows in
            // place.
            savedFile.seek(downloadLength)
            var total = 0

            val b = ByteArray(1024)
            var len = inputStream!!.read(b)
            while (len != -1) {
                // The flags are checked once per 1024-byte chunk. Returning here still runs the
                // finally block, which keeps a paused partial file for resuming and deletes a
                // canceled one.
                if (isCanceled) return TYPE_CANCELED
                if (isPaused) return TYPE_PAUSED
                total += len
                savedFile.write(b, 0, len)
                // Percent of the whole file, counting bytes from earlier runs: 400000 on disk plus
                // 100000 read, out of 1000000, gives 50.
                val progress = ((total + downloadLength) * 100 / contentLength).toInt()
                publishProgress(progress)
                len = inputStream.read(b)
            }
            response.body()!!.close()
            // The partial file takes the APK name only after the stream ends. A failed rename is
            // reported as COMPLETE_RENAME_ERROR.
            val renameSuccess = apkName.renameTo(File(DefineUtils.APK_SAVE_PATH + params[1]))
            if (renameSuccess) {
                // Silent mode takes precedence over the install flag. When the app is in the
                // foreground, this branch returns success and leaves the APK on disk, not
                // installed.
                if (params[5] == "true") {
                    if (AppStateUtils.isBackground(getAppContext())) {
                        if (!checkNewApk(
                                DefineUtils.APK_SAVE_PATH + params[1],
                                params[2]!!,
                                params[3]!!.toLong()
                            )
                        ) {
                            FileUtil.deleteFile(DefineUtils.APK_SAVE_PATH + params[1])
                            failedType = UpgradeErrorTypes.START_INSTALL_FAILED.type
                            return TYPE_FAILED
                        }
                        InstallApkSilent.installApkSilent(
                            getAppContext(),
                            DefineUtils.APK_SAVE_PATH + params[1]
                        )
                        FileUtil.deleteFile(DefineUtils.APK_SAVE_PATH + params[1])
                    }
                    return TYPE_SUCCESS
                } else if (params[4] == "true") {
                    // Installation starts only after checkNewApk accepts the file; otherwise
                    // START_INSTALL_FAILED is reported.
                    return if (installApk(
                            DefineUtils.APK_SAVE_PATH + params[1],
                            params[2]!!,
                            params[3]!!.toLong()
                        )
                    ) {
                        TYPE_SUCCESS
                    } else {
                        failedType = UpgradeErrorTypes.START_INSTALL_FAILED.type
                        TYPE_FAILED
                    }
                } else {
                    return TYPE_SUCCESS
                }
            } else {
                failedType = UpgradeErrorTypes.COMPLETE_RENAME_ERROR.type
                return TYPE_FAILED
            }
        } catch (e: IOException) {
            // Waits one second before checking the network state again.
            Thread.sleep(1000)
            // With the result flag set and no network, the upgrade screen opens with the APK path,
            // name and response data, and no retry follows. With a network, control falls through
            // to the retry below.
            if (params[6] == "true") {

                val networkState = NetTypeUtils.getNetworkState(Objects.requireNonNull(getAppContext()))
                if (networkState == 0) {
                    val intent = Intent(getAppContext(), VersionUpgradeActivity::class.java)
                    intent.putExtra("", 3)
                    intent.putExtra(
                        "upgrade_apk_path",
                        DefineUtils.APK_SAVE_PATH + params[1]
                    )
                    intent.putExtra("upgrade_apk_name", params[1])
                    intent.putExtra("response_data", params[7] as Serializable)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    getAppContext().startActivity(intent)
                    failedType = UpgradeErrorTypes.NET_WORK_NO_WIFI.type
                    return TYPE_FAILED
                }
            } else {
                // When install was requested, state 0 ends the task with EMPTY_NET_WORK_ERROR and
                // any state other than 0 or 1 ends it with NET_WORK_NO_WIFI, both without
                // retrying.
                if (params[4] == "true") {
                    if (NetTypeUtils.getNetworkState(Objects.requireNonNull(getAppContext())) == 0) {
                        failedType = UpgradeErrorTypes.EMPTY_NET_WORK_ERROR.type
                        return TYPE_FAILED
                    } else if (NetTypeUtils.getNetworkState(Objects.requireNonNull(getAppContext())) != 0 &&
                        NetTypeUtils.getNetworkState(Objects.requireNonNull(getAppContext())) != 1
                    ) {
                        failedType = UpgradeErrorTypes.NET_WORK_NO_WIFI.type
                        return TYPE_FAILED
                    }
                }
            }
            // retry with a doubled delay each time
            if (retryTimes < 5) {
                try {
                    Thread.sleep(retryLong!!)
                } catch (e1: InterruptedException) {
                    e1.printStackTrace()
                }
                retryTimes++
                retryLong = retryLong!!.times(2)

                return doInBackground(*params)
            }
            // After the last retry, the task falls through to TYPE_FAILED with failedType left as
            // it was.
            e.printStackTrace()

        } finally {
            // Runs on every exit from the try block, including the returns inside the copy loop.
            try {
                inputStream?.close()
                savedFile?.close()
                if (isCanceled) apkName?.delete()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return TYPE_FAILED
    }

    /**
     * The application singleton supplies the context, and the !! throws if it has none.
     */
    private fun getAppContext(): Context {
        return BsuApplication.getInstance().getMyContext()!!
    }

    private fun resetLoop() {
        retryTimes = 1
        retryLong = 2000L
    }

    override fun onProgressUpdate(vararg values: Int?) {
        val progress = values[0]
        // Runs on the main thread, and only a value above the last one reaches the listener.
        if (progress!! > lastProgress) {
            listener.onProgress(progress)
            lastProgress = progress
        }
    }

    override fun onPostExecute(status: Int) {
        when (status) {
            // A success is also reported as a DOWNLOAD_COMPLETE event before the listener is told.
            TYPE_SUCCESS -> {
                APIEventReport.report(
                    APIEventReportType.DOWNLOAD_COMPLETE.getType(),
                    APIEventReportType.DOWNLOAD_COMPLETE.description
                )
                listener.onSuccess()
            }
            TYPE_FAILED ->
                listener.onFailed(failedType)
            TYPE_PAUSED ->
                listener.onPaused()
            TYPE_CANCELED ->
                listener.onCanceled()
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    /**
     * Takes effect at the next chunk of the copy loop. The partial file stays on disk, so a later
     * task resumes from its length.
     */
    fun pauseDownload() {
        isPaused = true
    }

    /**
     * Works like pausing, but the finally block of doInBackground then deletes the partial file.
     */
    fun cancelDownload() {
        isCanceled = true
    }

    /**
     * Reads the length from the body of a plain GET and closes the body. A non-success response
     * and an IOException both give 0.
     */
    private fun getContentLength(downloadUrl: String): Long {
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(downloadUrl)
            .build()
        try {
            val response: Response = client.newCall(request).execute()
            if (response != null && response.isSuccessful()) {
                val contentLength: Long = response.body()!!.contentLength()
                response.body()!!.close()
                response.close()
                return contentLength
            }
            response.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Returns true as soon as installPackage has been called, without waiting for the result of
     * the installation.
     */
    private fun installApk(path: String, md5: String, apkSize: Long?): Boolean {
        if (checkNewApk(path, md5, apkSize)) {
            InstallApkHelper.installPackage(path)
            return true
        }
        return false
    }

    /**
     * apkSize must not be null, because the !! throws otherwise.
     */
    private fun checkNewApk(apkFilePath: String, apkFileMd5: String, apkSize: Long?): Boolean {
        return ApkCheckUtils.checkNewApk(apkFilePath, apkFileMd5, apkSize!!)
    }
}
