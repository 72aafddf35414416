/*
 * Verifies a downloaded APK against its expected MD5 and byte size. On the first mismatch it
 * deletes the file and reports a PACKAGE_CHECK_FAILED event. It also formats byte counts as
 * megabytes.
 */
package com.mivarex.appupdate.utils

import com.mivarex.appupdate.feature.report.APIEventReport
import com.mivarex.appupdate.feature.report.APIEventReportType
import com.mivarex.appupdate.utils.logutils.LogUtils
import java.math.BigDecimal

object ApkCheckUtils {

    private val TAG = ApkCheckUtils::class.java.name

    fun checkNewApk(apkPath: String, apkMd5: String, apkSize: Long) : Boolean {
        val fileMD5 = FileMD5Utils().getApkMD5(apkPath)
        // The MD5 check runs first, so a size mismatch is only reported when the hash already
        // matched.
        if (fileMD5 != apkMd5) {
            LogUtils.log("更新校验失败.下载资源已清除...", "e", getTAG())
            FileUtil.deleteFile(apkPath)
            reportCheckFailed("安装包MD5校验失败")
            return false
        }
        // 检查文件长度是否和下载的保持一样
        val fileSize = FileUtil.getFileSize(apkPath)
        if (fileSize != apkSize) {
            LogUtils.log("更新校验失败.下载资源已清除...", "e", getTAG())
            FileUtil.deleteFile(apkPath)
            reportCheckFailed("安装包大小校验失败")
            return false
        }
        return true
    }

    private fun reportCheckFailed(msg: String) {
        APIEventReport.report(APIEventReportType.PACKAGE_CHECK_FAILED.getType(), msg)
    }

    fun getApkSize(bytesSize: Long): Double {
        // Divides by 1024 * 1024 and rounds half-up to one decimal; for example, 1,600,000 bytes
        // is about 1.526 and becomes 1.5.
        return BigDecimal((bytesSize.toFloat() / (1024 * 1024)).toDouble())
                .setScale(1, BigDecimal.ROUND_HALF_UP)
                .toDouble()
    }

    fun getTAG(): String {
        return TAG
    }
}
