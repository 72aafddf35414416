/*
 * Opens the system install screen for the APK at path. It wraps the file in a content URI, grants
 * read access, and sends a VIEW intent with the APK MIME type.
 */
package com.mivarex.appupdate.utils.downloadandinstall

import android.content.Intent
import android.support.v4.content.FileProvider
import com.mivarex.appupdate.feature.report.APIEventReport
import com.mivarex.appupdate.feature.report.APIEventReportType
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.utils.logutils.LogUtils
import java.io.File

/**
 * Hands a checked APK to the system installer through the app's FileProvider.
 */
object InstallApkHelper {

    /**
     * Must match a FileProvider authority the app declares, or getUriForFile throws.
     */
    private const val AUTHORITY = "com.mivarex.prescreen.installprovider"

    fun installPackage(path: String) {
        val context = BsuApplication.getInstance().getMyContext()!!
        try {
            // Throws if the file lies outside the provider's configured paths; the catch below
            // logs it and reports INSTALL_FAILED.
            val uri = FileProvider.getUriForFile(context, AUTHORITY, File(path))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK lets startActivity run from a non-Activity context; the grant lets the
            // installer read the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.log(e.toString(), "e", InstallApkHelper::class.java.name)
            APIEventReport.report(APIEventReportType.INSTALL_FAILED.getType(), APIEventReportType.INSTALL_FAILED.description)
        }
    }
}
