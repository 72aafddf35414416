/*
 * Tells whether this app holds READ_PHONE_STATE right now.
 */
package com.mivarex.appupdate.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object PermissionUtils {

    fun checkReadPhoneStatePermission(context: Context): Boolean {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }
}
