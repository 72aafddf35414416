/*
 * Creates an API handle with a fixed app id and sends an authorization request with an empty scope
 * through the open SDK's SendAuth.
 */
package com.mivarex.prescreen.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxaInfoUtils {

    private void get(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "";
        api.sendReq(req);

    }


}
