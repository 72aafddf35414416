/*
 * Sends one event report to the server and logs the outcome. The request is built from device and
 * app fields read from AppBaseData, plus the current network state. The call goes through the
 * RxUtils scheduler transformer. The server's message is logged on success, and the stack trace
 * and a network hint on error.
 */
package com.mivarex.appupdate.feature.report

import android.content.Context

import com.mivarex.appupdate.data.AppBaseData
import com.mivarex.appupdate.data.model.RequestAPIEventReportModel
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.utils.NetTypeUtils
import com.mivarex.appupdate.utils.RxUtils
import com.mivarex.appupdate.utils.logutils.LogUtils
import com.mivarex.appupdate.utils.netutils.NetApi

object APIEventReport {

    /**
     * The getter runs on every access, and the !! throws if the application has no context yet.
     */
    private val appContext: Context
        get() = BsuApplication.getInstance().getMyContext()!!

    /**
     * Each read constructs a new AppBaseData from the context, so one report call builds several
     * instances.
     */
    private val appBaseData: AppBaseData
        get() = AppBaseData(appContext)


    /**
     * Returns without waiting for the request. Any null among deviceId, androidId, versionCode or
     * versionName throws before sending, and a non-numeric versionCode makes toInt throw.
     */
    fun report(eventType: Int, eventMsg: String = "", extra: Int = 0) {

        NetApi
            .apiEventReport(
                RequestAPIEventReportModel(
                    appBaseData.deviceId!!,
                    appBaseData.androidId!!, appBaseData.versionCode!!.toInt(),
                    appBaseData.versionName!!,
                    NetTypeUtils.getNetworkState(appContext),
                    appBaseData.phoneModel, appBaseData.phoneVersion, appBaseData.releaseChannel,
                    eventType, eventMsg, extra
                )
            )
            .compose(RxUtils.applyAsyncIOScheduler())
            .subscribe({
                LogUtils.log(it.message!!, "i", APIEventReport::class.java.name)
            }, {
                it.printStackTrace()
                LogUtils.log("Please check the network.", "e", APIEventReport::class.java.name)
            })
    }
}
