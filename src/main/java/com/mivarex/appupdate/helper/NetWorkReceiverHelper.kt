/*
 * Waits for the device to gain a usable connection and calls back once, with Wi-Fi taking
 * precedence over mobile data. A receiver is registered on the application context for Wi-Fi and
 * connectivity change broadcasts. On each broadcast it reads the current network type instead of
 * the intent. After the first callback it unregisters itself, and while there is no network it
 * stays registered.
 */
package com.mivarex.appupdate.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.mivarex.appupdate.enums.NetWorkType
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.utils.NetTypeUtils

/**
 *<p>Descriptions: 网络监听帮助类。这里只监听网络连接变化，连接到Wi-Fi或移动数据时回调。
 */
internal class NetWorkReceiverHelper{
    /**
     * 注册网络变化监听，Wi-Fi优先于移动数据，网络可用时回调一次并注销广播。
     * @param netWorkState 传入的监听回调
     */
    fun registerNetWorkChangeReceiver(
        netWorkState: NetWorkState
    ) {
        // Three actions are watched, so a connectivity change still triggers a check whichever of
        // them the system sends.
        val intentFilter = IntentFilter()
        //监听Wi-Fi状态变化
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        //监听Wi-Fi连接状态改变
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        //监听网络连接变化
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        val changeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when {
                    // Wi-Fi is tested first, so a device with both connections is reported through
                    // onWifi.
                    NetTypeUtils.getNetworkState(appContext) == NetWorkType.WIFI.type -> {
                        netWorkState.onWifi()
                        //广播只执行一次
                        appContext.unregisterReceiver(this)
                    }
                    // Any connected state other than Wi-Fi is reported as mobile; with no network
                    // neither branch runs, and the receiver keeps waiting.
                    NetTypeUtils.getNetworkState(appContext) != NetWorkType.NO_NET_WORK.type -> {
                        netWorkState.onMobile()
                        //广播只执行一次
                        appContext.unregisterReceiver(this)
                    }
                }
            }
        }
        // Registered and unregistered on the same application context, so unregisterReceiver
        // inside onReceive finds it.
        appContext.registerReceiver(changeReceiver, intentFilter)
    }

    private val appContext: Context
        get() = BsuApplication.getInstance().getMyContext()!!
}
