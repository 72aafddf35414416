/*
 * Builds the query parameters and signed headers for an article feed request. The device id is
 * read from preferences, or derived from ANDROID_ID and saved there on first use. The header set
 * carries a SHA-1 signature over the app id, app key, request body and timestamp, so it must be
 * built from the exact body that is sent.
 */
package com.mivarex.prescreen.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mivarex.deviceinfosdk.EncryptUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class UcUtils {

    public static HashMap<String, Object> getUcArticleParams(Context context, String channelId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Dn", getOpenUdid(context));
        params.put("Fr", "android");
        params.put("Ve", String.valueOf(2040010000));
        params.put("Imei", "idfa");
        params.put("Nt", NetworkUtils.getNetwork(context));
        params.put("IsShieldAd", false);
        params.put("ChannelId", channelId);
        return params;
    }

    public static String getOpenUdid(Context context) {
        String openUdid = PreferenceUtils.getOpenUdid(context);
        // The id is derived once and then cached, so later calls return the saved value without
        // deriving it again.
        if (TextUtils.isEmpty(openUdid)) {
            String ald = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            openUdid = EncryptUtils.getBsEncryptString(ald,  "YOUR_BS_APP_ID");
            PreferenceUtils.saveOpenUdid(context, openUdid);
        }
        return openUdid;
    }

    public static HashMap<String, String> getUcHeaderParams(String body) {
        HashMap<String, String> headers = new HashMap<>();
        // One timestamp feeds both the Sign header and the Timestamp header, so the receiver can
        // rebuild the same signature.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        headers.put("Sign", getSign(body, timeStamp));
        headers.put("AppID", "YOUR_UC_APP_ID");
        headers.put("Timestamp", timeStamp);
        headers.put("BsAPPID", "YOUR_BS_APP_ID");
        headers.put("Model", Build.MODEL);
        headers.put("VerCode", String.valueOf(2040010000));
        headers.put("VerName", "4.1.0");
        headers.put("AndroidSdk", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("Local", Locale.getDefault().getLanguage());
        return headers;
    }

    private static String getSign(String body, String timeStamp) {
        StringBuilder builder = new StringBuilder();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("AppID", "YOUR_UC_APP_ID");
        maps.put("Timestamp", timeStamp);
        maps.put("AppKey", "YOUR_UC_APP_KEY");
        maps.put("Body", body);
        Object[] keysetObjs = maps.keySet().toArray();
        // Keys sort to AppID, AppKey, Body, Timestamp, and each key is followed by its value,
        // giving "AppID" + id + "AppKey" + key + "Body" + body + "Timestamp" + time; a null body
        // appends "null".
        Arrays.sort(keysetObjs);
        for (Object o : keysetObjs) {
            builder.append(o.toString()).append(maps.get(o.toString()));
        }
        // SHA-1 of the UTF-8 bytes of that string, written as 40 lowercase hex characters.
        return new String(Hex.encodeHex( DigestUtils.sha1(builder.toString())));
    }
}
