/*
 * Reads this app's own version code and version name from the PackageManager.
 */
package com.mivarex.appupdate.utils

import android.content.Context

object PackageUtils {

    fun getVersionCode(context: Context): Int {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

    fun getVerName(context: Context): String {
        // A missing version name comes back as "".
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
