/*
 * Keeps the app id, release channel, installed version and device details in shared preferences
 * and reads them back through getters that go to the store on every access. Call saveBaseData at
 * startup, before reading any getter. It wipes and rewrites the store when the app id or channel
 * changes, and writes it all on first start. On later starts it refreshes the device id. When the
 * installed version no longer matches the stored one, it reports the install, deletes downloaded
 * APKs and rewrites the store.
 */
package com.mivarex.appupdate.data

import android.content.Context

import com.mivarex.appupdate.feature.report.APIEventReport
import com.mivarex.appupdate.feature.report.APIEventReportType
import com.mivarex.appupdate.utils.DefineUtils
import com.mivarex.appupdate.utils.DeviceUtils
import com.mivarex.appupdate.utils.FileUtil
import com.mivarex.appupdate.utils.PackageUtils
import com.mivarex.appupdate.utils.SharedPrefUtils

import java.io.File

class AppBaseData(val context: Context) {

    fun saveBaseData(appId: String, flavorChannel: String) {
        // A different channel or app id invalidates everything stored so far
        if (spHelper.getString("release_channel") != flavorChannel
            || spHelper.getString("app_id") != appId
        ) {
            // Clearing before save means no value saved under an old app id or channel stays
            // behind next to the new ones.
            spHelper.cleanSp()
            save(appId, flavorChannel)
        }
        // Flipping the flag after saving sends every later launch to the else branch, which only
        // updates what changed.
        if (spHelper.getBoolean("is first start")) {
            save(appId, flavorChannel)
            spHelper.put("is first start", false)
        } else {
            val deviceId = spHelper.getString("device_id")
            // The device id is rewritten only when the live value differs, so an unchanged id
            // causes no write.
            if (deviceId != DeviceUtils.getDeviceId()) {
                spHelper.put("device_id", DeviceUtils.getDeviceId())
            }
            // A stored version that differs from the live one means a new build is installed. The
            // install is reported (from the stored version to the installed one) and downloaded
            // APKs are deleted. Saving the new version afterwards makes this run once per upgrade.
            if (spHelper.getInt("version_code") != PackageUtils.getVersionCode(context)
                || spHelper.getString("version_name") != PackageUtils.getVerName(context)){
                // The installed version code goes as the event's numeric argument, read live
                // rather than from the store.
                APIEventReport.report(APIEventReportType.INSTALL_COMPLETE.getType(),APIEventReportType.INSTALL_COMPLETE.description,
                    PackageUtils.getVersionCode(context))
                FileUtil.deleteDir(File(DefineUtils.APK_SAVE_PATH))
                save(appId,flavorChannel)
            }
        }
    }

    /**
     * 保存基础数据
     */
    private fun save(appId: String, flavorChannel: String) {
        // These keys match the getters below one for one; the first-start flag is not written
        // here, so its caller manages it.
        spHelper.put("app_id", appId)
        spHelper.put("version_code", PackageUtils.getVersionCode(context))
        spHelper.put("version_name", PackageUtils.getVerName(context))
        spHelper.put("device_id", DeviceUtils.getDeviceId())
        spHelper.put("android id", DeviceUtils.getAndroidId())
        spHelper.put("phone_model", DeviceUtils.getSystemModel())
        spHelper.put("phone_version", DeviceUtils.getSystemVersion())
        spHelper.put("release_channel", flavorChannel)
    }

    /**
     * No SharedPrefUtils reference is cached; each access asks getInstance with this context.
     */
    private val spHelper: SharedPrefUtils
        get() = SharedPrefUtils.getInstance(context)

    /**
     * The !! turns a null from the store into a NullPointerException, so read this only once
     * saveBaseData has stored an app id.
     */
    val appId get() = spHelper.getString("app_id")!!
    val versionCode: Int? get() = spHelper.getInt("version_code")
    val versionName get() = spHelper.getString("version_name")
    val deviceId get() = spHelper.getString("device_id")
    val androidId get() = spHelper.getString("android id")
    val phoneModel get() = spHelper.getString("phone_model")
    val phoneVersion get() = spHelper.getString("phone_version")
    val releaseChannel get() = spHelper.getString("release_channel")
}
