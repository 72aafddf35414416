/*
 * Reads device details for the SDK: model, display build string, brand, locales, orientation, and
 * telephony and Wi-Fi identifiers. Methods without a Context parameter take it from
 * BsuApplication, so they depend on BsUpgrade.init having stored one. getDeviceId, getMacAddress
 * and getSnNum first call PermissionUtils.checkReadPhoneStatePermission. They turn a failed check,
 * a null or empty value, or a caught exception into an empty string instead of throwing.
 */
package com.mivarex.appupdate.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.utils.logutils.LogUtils
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale
import java.util.Objects
import java.util.UUID

object DeviceUtils {

    /**
     * 获取机型。如 LET x710
     */
    fun getSystemModel(): String {
        return Build.MODEL
    }

    /**
     * 获取系统版本号。
     */
    fun getSystemVersion(): String {
        // Build.DISPLAY is the display build id string, not the numeric Android release.
        return Build.DISPLAY
    }

    /**
     * 获取设备厂商。如 Le Shi
     */
    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    /**
     * 获取系统当前语言
     */
    fun getSystemLanguage(): String {
        return Locale.getDefault().language
    }

    /**
     * 获取当前系统上的语言列表(Locale列表)
     */
    fun getSystemLanguageList(): Array<Locale> {
        // Returns every locale the Java runtime supports, not the user's preferred language list.
        return Locale.getAvailableLocales()
    }

    /**
     * 获取android id
     */
    fun getAndroidId(): String {
        return Settings.System.getString(getAppContext().contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 获取设备id
     */
    fun getDeviceId(): String {
        var deviceId = ""
        // Returns the empty string without touching TelephonyManager when the permission check
        // fails.
        if (!PermissionUtils.checkReadPhoneStatePermission(getAppContext())) {
            LogUtils.log("Failed to get deviceId.No permission.", "e")
            return deviceId
        }
        try {
            // 需要权限 READ_PHONE_STATE，取不到时返回空字符串
            val tm = getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val id: String? = tm.deviceId
            // A null or an empty id from the platform both become the empty string.
            deviceId = if (id == null || id == "") "" else id
        } catch (e: Exception) {
            // Any exception during the lookup is logged and also yields the empty string.
            e.printStackTrace()
            LogUtils.log(e.toString(), "e")
            deviceId = ""
        }

        return deviceId
    }

    /**
     * 获取小米获取设备号
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InvocationTargetException::class)
    fun getMiuiDevice() {
        val miuiTM = Class.forName("miui.telephony.TelephonyManager") //小米
        val method = miuiTM.methods
        var miuiTelephony: Method? = null
        for (m in method) {
            if (m.name == "getDefault") {
                miuiTelephony = m
            }
        }
        val deviceId = miuiTelephony?.invoke(miuiTelephony, "getMiuiDeviceId") as String
    }

    /**
     * 获取MAC地址
     */
    fun getMacAddress(context: Context): String {
        var macAddress = ""
        try {
            // The permission check sits inside try, so an exception thrown by it is also caught
            // and logged.
            if (!PermissionUtils.checkReadPhoneStatePermission(context)) {
                LogUtils.log("Failed to get mac address.No permission.", "e")
                return macAddress
            }
            val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // requireNonNull turns a missing Wi-Fi service into a NullPointerException, which the
            // catch below converts to an empty result.
            val info = Objects.requireNonNull(wifi).connectionInfo
            val wifiMac = info.macAddress
            // TextUtils.isEmpty covers both null and empty, so the default empty string stays in
            // either case.
            if (!TextUtils.isEmpty(wifiMac)) {
                macAddress = wifiMac
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.log(e.toString(), "e")
            macAddress = ""
        }

        return macAddress
    }

    /**
     * 获取Sim序列号
     */
    fun getSnNum(context: Context): String {
        var snNum = ""
        try {
            if (!PermissionUtils.checkReadPhoneStatePermission(context)) {
                LogUtils.log("Failed to get sn number.No permission.", "e")
                return snNum
            }
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val sn = tm.simSerialNumber
            // A null or empty serial keeps the default empty string.
            if (!TextUtils.isEmpty(sn)) {
                snNum = sn
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.log(e.toString(), "e")
            snNum = ""
        }

        return snNum
    }

    private fun getUUID(context: Context): String {
        return UUID.randomUUID().toString()
    }

    private fun getAppContext(): Context {
        // Throws NullPointerException if BsuApplication has no context yet.
        return BsuApplication.getInstance().getMyContext()!!
    }

    /**
     * 获取屏幕状态
     *
     * Configuration.ORIENTATION_LANDSCAPE = 2//横屏
     *
     * Configuration.ORIENTATION_PORTRAIT = 1//竖屏
     *
     * Configuration.ORIENTATION_SQUARE = 3//未知
     *
     * Configuration.ORIENTATION_UNDEFINED = 0//未知
     *
     */
    fun getScreenState(): Int {
        // The value comes from the application context's configuration, not from a specific
        // activity.
        val res = getAppContext().getResources()
        return res.getConfiguration().orientation
    }
}
