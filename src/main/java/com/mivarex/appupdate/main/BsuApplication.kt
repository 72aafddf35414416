/*
 * Holds the process-wide Application and its application context for the SDK. The fields live in
 * the companion object, so every instance shares them. getInstance lazily creates a single
 * instance using double-checked locking. initApplication must run before getMyContext or
 * getMyApplication return non-null, and it ignores later calls once an application is stored.
 */
package com.mivarex.appupdate.main

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.mivarex.appupdate.utils.logutils.LogUtils

class BsuApplication {
    companion object {
        private var bsuApplication: BsuApplication? = null
        private var mContext: Context? = null
        private var mApplication: Application? = null

        fun getInstance() : BsuApplication {
            if (bsuApplication == null) {
                // The lock is the BsuApplication class object; a throwaway instance is built only
                // to reach it.
                synchronized(BsuApplication().javaClass) {
                    if (bsuApplication == null) {
                        bsuApplication = BsuApplication()
                    }
                }
            }
            return bsuApplication!!
        }
    }

    fun initApplication(application: Application) {
        if (mApplication == null) {
            mApplication = application
            initContext(application.applicationContext)
        }
    }

    private fun initContext(context: Context) {
        if (mContext == null) {
            mContext = context
        }
    }

    fun getMyContext() : Context? {
        return mContext
    }

    fun getMyApplication() : Application? {
        return mApplication
    }

    /**
     * 判断当前应用程序是否后台运行
     */
    fun isApplicationBroughtToBackground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Compares the package of the top activity in the most recent task with this app's
        // package; an empty task list counts as being in the background.
        val tasks = manager.getRunningTasks(1)
        if (tasks.isNotEmpty()) {
            val topActivity = tasks[0].topActivity!!
            LogUtils.log(topActivity.packageName, "e")
            LogUtils.log(context.packageName, "e")
            return topActivity.packageName != context.packageName
        }
        return true
    }
}
