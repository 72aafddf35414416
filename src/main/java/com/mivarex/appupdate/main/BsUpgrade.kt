/*
 * Initializes the SDK: init stores the application in BsuApplication, saves the app id and channel
 * through AppBaseData, and returns one shared BsuGlobalConfiguration so further settings can be
 * chained.
 */
package com.mivarex.appupdate.main

import android.app.Application
import android.content.Context
import com.mivarex.appupdate.data.AppBaseData
import com.mivarex.appupdate.utils.logutils.LogUtils

object BsUpgrade {

    private val TAG = BsUpgrade::class.java.name
    private val globalConfiguration = BsuGlobalConfiguration()

    fun init(application: Application, appId: String, flavorChannel: String = ""): BsuGlobalConfiguration {
        if (appId.isEmpty()) {
            LogUtils.log("AppId can not be null.", "e", TAG)
            // An empty id leaves the application unregistered and nothing saved, but the
            // configuration object is still returned.
            return globalConfiguration
        }

        if (flavorChannel.isEmpty())
            LogUtils.log("ChannelId null", "w", TAG)

        BsuApplication.getInstance().initApplication(application)

        val appContext: Context = BsuApplication.getInstance().getMyContext()!!
        AppBaseData(appContext).saveBaseData(appId, flavorChannel)
        return globalConfiguration
    }
}
