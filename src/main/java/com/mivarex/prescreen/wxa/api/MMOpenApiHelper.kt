package com.mivarex.prescreen.wxa.api

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import com.mivarex.prescreen.wxa.entity.WxaInfo
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgramWithToken
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The user's WeChat mini programs. The WeChat OpenSDK tells whether WeChat is installed and which
 * API level it has, launches a mini program by its token and asks for authorisation; the recent
 * and collected lists are queried from WeChat's provider (paths getRecentWxaInfo and
 * getCollectWxaInfo: rows token, nickname, iconURL; an error code in the cursor's extras
 * "err_code": 3 not logged in, 13 not ready, 4301 not authorised, other non-zero failed).
 */
object MMOpenApiHelper {

    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val WECHAT_PROVIDER = "content://com.tencent.mm.sdk.comm.provider/"
    private const val WECHAT_WXA_LIST_UI = "com.tencent.mm.plugin.appbrand.ui.AppBrandLauncherUI"
    private const val SCOPE_WXA_INFO = "snsapi_wxaapp_info"

    class MMNotLoginException : Exception("WeChat is not logged in")
    class MMVersionLowException : Exception("WeChat is missing or too old")
    class MMNotReadyException : Exception("WeChat has not loaded the mini programs yet")
    class MMNoUserPermissionException : Exception("The user has not authorised reading mini programs")
    class MMGetWxaInfoFailException : Exception("Reading the mini programs failed")

    @Throws(MMNotLoginException::class, MMVersionLowException::class, MMNotReadyException::class,
        MMNoUserPermissionException::class, MMGetWxaInfoFailException::class)
    fun getRecentWxaInfo(context: Context, appId: String, max: Int): List<WxaInfo> {
        return queryWxaInfo(context, appId, "getRecentWxaInfo", max)
    }

    @Throws(MMNotLoginException::class, MMVersionLowException::class, MMNotReadyException::class,
        MMNoUserPermissionException::class, MMGetWxaInfoFailException::class)
    fun getCollectWxaInfo(context: Context, appId: String, max: Int): List<WxaInfo> {
        return queryWxaInfo(context, appId, "getCollectWxaInfo", max)
    }

    @Throws(MMNotLoginException::class, MMVersionLowException::class)
    fun openRecentWxaList(context: Context, appId: String) {
        openWxaList(context, appId, "getRecentWxaInfo")
    }

    @Throws(MMNotLoginException::class, MMVersionLowException::class)
    fun openCollectWxaList(context: Context, appId: String) {
        openWxaList(context, appId, "getCollectWxaInfo")
    }

    /**
     * Opens the mini program that the token from the lists names, in WeChat.
     */
    fun launchWxa(context: Context, appId: String, token: String?) {
        val req = WXLaunchMiniProgramWithToken.Req()
        req.token = token
        api(context, appId).sendReq(req)
    }

    /**
     * Asks the user, in WeChat, to let this app read the mini programs.
     */
    fun authorizeGetWxaInfo(context: Context, appId: String) {
        val req = SendAuth.Req()
        req.scope = SCOPE_WXA_INFO
        req.state = appId
        api(context, appId).sendReq(req)
    }

    private fun api(context: Context, appId: String): IWXAPI {
        val api = WXAPIFactory.createWXAPI(context, appId, false)
        api.registerApp(appId)
        return api
    }

    private fun checkVersion(context: Context, appId: String) {
        val api = WXAPIFactory.createWXAPI(context, appId, false)
        if (!api.isWXAppInstalled || api.wxAppSupportAPI < Build.LAUNCH_MINIPROGRAM_WITH_TOKEN_SUPPORTED_SDK_INT) {
            throw MMVersionLowException()
        }
    }

    private fun queryWxaInfo(context: Context, appId: String, path: String, max: Int): List<WxaInfo> {
        checkVersion(context, appId)
        val cursor = context.contentResolver.query(Uri.parse(WECHAT_PROVIDER + path), null, null,
            arrayOf(appId, max.toString()), null) ?: throw MMGetWxaInfoFailException()
        cursor.use {
            throwFor(it)
            val list = ArrayList<WxaInfo>()
            while (list.size < max && it.moveToNext()) {
                list.add(WxaInfo.covertFrom(it))
            }
            return list
        }
    }

    private fun throwFor(cursor: Cursor) {
        when (cursor.extras.getInt("err_code", 0)) {
            0 -> return
            3 -> throw MMNotLoginException()
            13 -> throw MMNotReadyException()
            4301 -> throw MMNoUserPermissionException()
            else -> throw MMGetWxaInfoFailException()
        }
    }

    /**
     * WeChat's mini-program page holds both lists; it is opened once WeChat answers for the list.
     */
    private fun openWxaList(context: Context, appId: String, path: String) {
        checkVersion(context, appId)
        context.contentResolver.query(Uri.parse(WECHAT_PROVIDER + path), null, null,
            arrayOf(appId, "0"), null)?.use {
            if (it.extras.getInt("err_code", 0) == 3) throw MMNotLoginException()
        }
        val intent = Intent()
        intent.setClassName(WECHAT_PACKAGE, WECHAT_WXA_LIST_UI)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
