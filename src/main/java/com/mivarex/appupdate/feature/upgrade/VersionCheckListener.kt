package com.mivarex.appupdate.feature.upgrade

/**
 * 检查版本更新的结果回调接口
 *
 */
interface VersionCheckListener {

    /**
     * 检查更新的结果回调
     *
     * @param state 是否成功
     * @param msg 回调消息
     */
    fun onCheckComplete(state: Boolean, msg: String)
}
