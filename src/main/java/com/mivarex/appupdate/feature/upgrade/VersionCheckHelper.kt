/*
 * Asks the update server whether a new APK is available and reports the outcome through a
 * VersionCheckListener. If the device is online, or the check was started by hand, it sends the
 * device data, validates the returned package and, when allowed, starts VersionUpgradeStrategy
 * after a timer. If the device is offline on an automatic check, it registers a network receiver
 * that runs the same check again once Wi-Fi or mobile data appears. Context and device data are
 * read through getters on every use, so no state is kept between calls.
 */
package com.mivarex.appupdate.feature.upgrade

import android.annotation.SuppressLint
import android.content.Context
import com.mivarex.appupdate.data.AppBaseData
import com.mivarex.appupdate.data.model.RequestApkUpgradeModel
import com.mivarex.appupdate.data.model.ResponseApkUpgradeModel
import com.mivarex.appupdate.enums.NetWorkType
import com.mivarex.appupdate.feature.strategy.VersionUpgradeStrategy
import com.mivarex.appupdate.helper.NetWorkReceiverHelper
import com.mivarex.appupdate.helper.NetWorkState
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.utils.NetTypeUtils
import com.mivarex.appupdate.utils.RxUtils
import com.mivarex.appupdate.utils.SharedPrefUtils
import com.mivarex.appupdate.utils.ToastUtil
import com.mivarex.appupdate.utils.logutils.LogUtils
import com.mivarex.appupdate.utils.netutils.NetApi
import com.mivarex.appupdate.utils.netutils.response.ApiResponse
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 检查更新帮助类
 *
 */
internal class VersionCheckHelper {
    /**
     * Type code passed to registerMyReceiver; the receiver callbacks only re-run a check when the
     * type equals this value, so any other value makes both callbacks do nothing.
     */
    private val CHECK_UPGRADE_WITH_CALL_BACK = 2

    /**
     *注册网络监听广播
     */
    private fun registerMyReceiver(
        type: Int,
        checkByHand: Boolean = false,
        versionCheckListener: VersionCheckListener? = null,
        doUpgradeTaskOrNot: Boolean = true
    ) {
        // Both callbacks re-run the check with the same arguments; versionCheckListener must be
        // non-null for this type, or the !! throws inside the broadcast callback.
        NetWorkReceiverHelper().registerNetWorkChangeReceiver(object : NetWorkState {
            override fun onWifi() {
                if (type == CHECK_UPGRADE_WITH_CALL_BACK)
                    checkUpgradeWithCallBack(
                        checkByHand,
                        versionCheckListener!!,
                        doUpgradeTaskOrNot
                    )
            }

            override fun onMobile() {
                if (type == CHECK_UPGRADE_WITH_CALL_BACK)
                    checkUpgradeWithCallBack(
                        checkByHand,
                        versionCheckListener!!,
                        doUpgradeTaskOrNot
                    )
            }
        })
    }


    /**
     * 检查版本更新
     */
    fun checkUpgradeWithCallBack(
        checkByHand: Boolean = false,
        versionCheckListener: VersionCheckListener,
        doUpgradeTaskOrNot: Boolean = true
    ) {
        // Offline automatic checks defer to the receiver, while a manual check sends the request
        // even without a network; for example, an offline manual check goes to the error handler.
        if (NetTypeUtils.getNetworkState(appContext) != NetWorkType.NO_NET_WORK.type || checkByHand) {
            // Network state is read again for the request body; the !! on deviceId, versionCode
            // and versionName throw if AppBaseData leaves them null.
            NetApi.checkVersion(
                RequestApkUpgradeModel(
                    appBaseData.deviceId!!,
                    appBaseData.versionCode!!.toInt(),
                    appBaseData.versionName!!,
                    NetTypeUtils.getNetworkState(appContext),
                    appBaseData.phoneModel,
                    appBaseData.phoneVersion,
                    appBaseData.androidId,
                    appBaseData.releaseChannel
                    )
            )
                .compose(RxUtils.applyAsyncIOScheduler<ApiResponse<ResponseApkUpgradeModel>>())
                .subscribe(
                    { responseData ->
                        if (responseData.data == null) {
                            versionCheckListener.onCheckComplete(false, "No response data.")
                            showLog("No response data.", "e")
                        } else {
                            if (hasUpgradeOrNot(responseData.data)) {
                                // A manual check and doUpgradeTaskOrNot both start the strategy;
                                // only when both are false is the listener just given the version
                                // name, with no upgrade started.
                                when {
                                    checkByHand -> {
                                        //对比更新
                                        initStrategy(
                                            SharedPrefUtils.getInstance(appContext)
                                                .getLong("show_dialog_delay_time"),
                                            responseData.data,
                                            checkByHand
                                        )
                                        // The callback fires right after the timer is scheduled,
                                        // so the listener hears of success before the strategy
                                        // actually starts.
                                        versionCheckListener.onCheckComplete(
                                            true,
                                            responseData.data.`package`.versionName
                                        )
                                    }
                                    doUpgradeTaskOrNot -> {
                                        //对比更新
                                        initStrategy(
                                            SharedPrefUtils.getInstance(appContext)
                                                .getLong("show_dialog_delay_time"),
                                            responseData.data, checkByHand
                                        )
                                        versionCheckListener.onCheckComplete(
                                            true,
                                            responseData.data.`package`.versionName
                                        )
                                    }
                                    else -> versionCheckListener.onCheckComplete(
                                        true,
                                        responseData.data.`package`.versionName
                                    )
                                }
                            } else {
                                // An invalid or incomplete package counts as no upgrade, and state
                                // is false.
                                versionCheckListener.onCheckComplete(
                                    false,
                                    "No upgrade package"
                                )
                                //手动检查更新时提示已是最新版本
                                if (checkByHand)
                                    ToastUtil.showShort(appContext, "已是最新版本")
                            }
                        }
                    }
                ) { throwable ->
                    throwable.printStackTrace()
                    // The error path only logs, so onCheckComplete is not called when the request
                    // fails.
                    showLog("Please check the network.", "e")
                }
        } else {
            // Only reached when offline and not manual; the receiver calls this method again once
            // a connection appears.
            registerMyReceiver(
                CHECK_UPGRADE_WITH_CALL_BACK,
                checkByHand,
                versionCheckListener,
                doUpgradeTaskOrNot
            )
        }
    }

    /**
     * 初始化升级策略
     * @param delayTime 延迟显示对话框时间，单位毫秒
     * */
    @SuppressLint("CheckResult")
    private fun initStrategy(delayTime: Long, data: ResponseApkUpgradeModel, checkByHand : Boolean) {
        // A manual check starts at once; otherwise it waits the stored show_dialog_delay_time, so
        // a stored 3000 starts the strategy three seconds later. The Disposable is dropped, so the
        // timer cannot be cancelled here.
        Single.timer(if (checkByHand) 0 else delayTime, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                // The strategy is built from the server data and started on an IO thread, not the
                // main thread.
                VersionUpgradeStrategy().initStrategy(data,checkByHand).startUpgradeStrategy() },
                { showLog("Start version check error", "i") })
    }

    /**
     * 检查是否有升级包
     */
    private fun hasUpgradeOrNot(resData: ResponseApkUpgradeModel): Boolean {
        // A package is usable only if apkUrl, versionName and apkMd5 are non-empty and apkSize is
        // above zero; for example, apkSize 0 returns false. A null apkSize throws at the !!.
        if (resData.`package`.apkUrl.isNullOrEmpty())
            return false
        if (resData.`package`.versionName.isEmpty())
            return false
        if (resData.`package`.apkSize!! <= 0)
            return false
        return !resData.`package`.apkMd5.isNullOrEmpty()
    }


    private fun showLog(content: String, level: String) {
        // The log entry is tagged with this class's name.
        LogUtils.log(content, level, this::class.java.name)
    }

    /**
     * Throws if the application has no context yet; evaluated again on each access.
     */
    private val appContext: Context
        get() = BsuApplication.getInstance().getMyContext()!!

    /**
     * Each access builds a new AppBaseData from the current context, so every field read in the
     * request creates its own instance.
     */
    private val appBaseData: AppBaseData
        get() = AppBaseData(appContext)


}
