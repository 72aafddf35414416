/*
 * Asks the library's application object whether the app is now in the background.
 */
package com.mivarex.appupdate.utils

import android.content.Context
import com.mivarex.appupdate.main.BsuApplication

object AppStateUtils {

    fun isBackground(context: Context): Boolean {
        return BsuApplication.getInstance().isApplicationBroughtToBackground(context)
    }
}
