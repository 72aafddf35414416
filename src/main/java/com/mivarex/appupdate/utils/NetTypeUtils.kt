package com.mivarex.appupdate.utils

import android.content.Context
import android.net.ConnectivityManager
import com.mivarex.appupdate.enums.NetWorkType

object NetTypeUtils {

    /**
     * The type code of the active network (NetWorkType): none, Wi-Fi, or any other kind as mobile.
     */
    fun getNetworkState(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> NetWorkType.NO_NET_WORK.type
            info.type == ConnectivityManager.TYPE_WIFI -> NetWorkType.WIFI.type
            else -> NetWorkType.MOBILE.type
        }
    }
}
