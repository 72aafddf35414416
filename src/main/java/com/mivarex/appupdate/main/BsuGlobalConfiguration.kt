/*
 * Fluent setters that save upgrade-dialog options to SharedPrefUtils under string keys and return
 * this for chaining. The setters without a context read the one stored in BsuApplication, so
 * BsUpgrade.init must run first. The Context overload of showDialogOutside avoids that dependency.
 */
package com.mivarex.appupdate.main

import android.content.Context
import com.mivarex.appupdate.utils.SharedPrefUtils

class BsuGlobalConfiguration {

    /**
     * The default is 5 seconds in milliseconds, and it is only saved once setDelay is called.
     */
    private var delayTime: Long = 5 * 1000
    /**
     * 设置显示对话框的延迟时间，取值限制在0到300000之间
     */
    fun setDelay(time: Long): BsuGlobalConfiguration {
        // 延迟取值限制在0到5分钟之间
        when {
            // Example: -10 becomes 0, 400000 becomes 300000, and 120000 is kept as is.
            time < 0 -> delayTime = 0
            time > 5 * 60 * 1000 -> delayTime = (5 * 60 * 1000).toLong()
            else -> delayTime = time
        }
        SharedPrefUtils.getInstance(BsuApplication.getInstance().getMyContext()!!).put("show_dialog_delay_time", delayTime)
        return this
    }

    /**
     * 设置更新对话框是否允许显示在应用外部
     */
    fun showDialogOutside(allowOrNot: Boolean) : BsuGlobalConfiguration {
        if(allowOrNot) {
            SharedPrefUtils.getInstance(BsuApplication.getInstance().getMyContext()!!).put("show_dialog_outside_or_not", true)
        } else {
            SharedPrefUtils.getInstance(BsuApplication.getInstance().getMyContext()!!).put("show_dialog_outside_or_not", false)
        }
        return this
    }

    /**
     * 设置更新对话框是否允许显示在应用外部
     */
    fun showDialogOutside(context: Context, allowOrNot: Boolean) : BsuGlobalConfiguration {
        if(allowOrNot) {
            SharedPrefUtils.getInstance(context.applicationContext).put("show_dialog_outside_or_not", true)
        } else {
            SharedPrefUtils.getInstance(context.applicationContext).put("show_dialog_outside_or_not", false)
        }
        return this
    }
}
