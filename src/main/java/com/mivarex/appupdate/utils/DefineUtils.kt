/*
 * Constants for the APK download folder and the dialog type codes.
 */
package com.mivarex.appupdate.utils

import com.mivarex.appupdate.main.BsuApplication

object DefineUtils {

    const val APK_FOLDER = "/BSUpgradeDownload"
    const val SHOW_UPGRADE_DIALOD = 1
    const val SHOW_PROGRESS_DIALOG = 2
    const val SHOW_NO_NET_WORK_TIPS_DIALOG = 3
    const val SHOW_NO_WIFI_TIPS_DIALOG = 4
    const val SHOW_WHICH_DIALOG = ""

     /**
      * Built on first access to DefineUtils, so BsUpgrade.init must have stored the context by
      * then.
      */
     val APK_SAVE_PATH = BsuApplication.getInstance().getMyContext()!!.externalCacheDir.toString() + APK_FOLDER + "/"
    // apk文件保存路径
}
