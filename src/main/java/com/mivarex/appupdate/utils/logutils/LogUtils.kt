package com.mivarex.appupdate.utils.logutils

import android.util.Log

object LogUtils {

    private const val TAG = "BsUpgrade"

    /**
     * level is "e", "w", "i" or "d"; anything else logs at debug level.
     */
    fun log(content: String, level: String, tag: String = TAG) {
        when (level) {
            "e" -> Log.e(tag, content)
            "w" -> Log.w(tag, content)
            "i" -> Log.i(tag, content)
            else -> Log.d(tag, content)
        }
    }
}
