/*
 * Gathers the string keys used with SharedPrefUtils, plus the preferences file name. They are
 * grouped as app information, auto-upgrade settings, phone and version details, and the stored
 * server response.
 */
package com.mivarex.appupdate.utils

object SpTipsUtils {

    /**
     * Passed to getSharedPreferences as the file name; changing it points to a different file and
     * leaves earlier data behind.
     */
    const val BS_UPGRADE = "bs_upgrade" //sp数据的存储的文件名
    /**
     * The string values, not the constant names, are what is stored on disk, so editing one makes
     * values saved under the old key unreadable.
     */
    const val IS_FIRST_START = "is first start" //是否是第一次启动app
    const val ANDROID_ID = "android id"


    //......软件信息参数
    const val RELEASE_CHANNEL = "release_channel" //应用市场
    const val APP_ID = "app_id"
    const val DEVICE_ID = "device_id" //设备标识id


    //......与自动升级功能有关的参数
    const val COULD_SHOW_NO_WIFI_TIPS_DIALOG = "has_show_no_wifi_tips_dialog"//是否显示过流量提示弹窗
    const val DIALOG_HAS_SHOW_TIMES = "dialog_has_show_times"//已经显示升级弹窗的次数
    const val DIALOG_TOTAL_SHOW_TIMES = "total_show_times"//升级弹窗显示的总次数
    const val DIALOG_SHOW_SYCLE = "dialog_show_sycle"//升级弹窗显示的周期
    const val ALLOW_UPGRADE_BACKGROUND_OR_NOT = "allow_upgrade_background_or_not"//是否允许app在后台检测是否需要升级
    const val LAST_UPGRADE_VERSION = "last_upgrad_eversion"//上一次自动升级的版本
    const val UPGRADE_APK_PATH = "upgrade_apk_path"//最近的一次升级apk的路径
    const val UPGRADE_APK_NAME = "upgrade_apk_name"//最近一次升级的apk名字
    const val SHOW_DIALOG_OUTSIDE_OR_NOT = "show_dialog_outside_or_not"//是否允许升级弹窗显示在外部
    const val ALLOW_SHOW_DIALOG_OR_NOT = "allow_show_dialog_or_not"//是否允许显示升级弹窗
    const val LAST_DIALOG_VERSION = "last_dialog_version"//显示升级弹窗的版本
    const val SHOW_DIALOG_DELAY_TIME = "show_dialog_delay_time"//显示升级弹窗的延迟时间
    const val LAST_TIME_CHECK_VERSION = "last_time_check_version"



    //......手机软硬件信息
    const val VERSION_CODE = "version_code"//软件版本号
    const val VERSION_NAME = "version_name"//软件版本名字
    const val PHONE_MODEL = "phone_model"//手机型号
    const val PHONE_VERSION = "phone_version"//手机版本


    //.......服务器响应数据
    const val RESPONSE_DATA = "response_data"


}
