/*
 * Callbacks that NetWorkReceiverHelper fires when Wi-Fi or another connection becomes available.
 */
package com.mivarex.appupdate.helper

/**
 *<p>Descriptions: 网络监听的回调监听
 */
interface NetWorkState {
    fun onWifi()
    fun onMobile()
}
