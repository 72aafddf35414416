/*
 * Shows short or long toasts from any thread. show calls Toast directly on the main thread and
 * otherwise posts the same call to a Handler on the main Looper.
 */
package com.mivarex.appupdate.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Toast统一管理类
 */

object ToastUtil {


    private fun show(context: Context, msg: String, duration: Int) {


        val myLooper = Looper.myLooper()
        val mainLooper = Looper.getMainLooper()

        // Off the main thread, including threads with no Looper where myLooper is null, the toast
        // is queued and appears after this method returns.
        if (myLooper == mainLooper) {
            // 主线程
            Toast.makeText(context, msg, duration).show()
        } else {
            // 其他线程
            val mainThreadHandler = Handler(mainLooper)
            mainThreadHandler.post { Toast.makeText(context, msg, duration).show() }
        }
    }

    /**
     * 短时间显示Toast
     */
    fun showShort(context: Context, msg: String) {

        show(context, msg, Toast.LENGTH_SHORT)

    }


    /**
     * 长时间显示Toast
     */
    fun showLong(context: Context, msg: String) {

        show(context, msg, Toast.LENGTH_LONG)

    }



}
