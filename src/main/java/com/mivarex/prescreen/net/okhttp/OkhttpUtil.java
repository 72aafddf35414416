package com.mivarex.prescreen.net.okhttp;

import java.util.Map;

/**
 * Asynchronous HTTP calls; the answer comes to the {@link OkHttpCallBackUtil}.
 */
public class OkhttpUtil {
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    public static void okHttpGet(String url, OkHttpCallBackUtil callBack) {
        new OKHttpRequestUtil(METHOD_GET, url, (Map<String, String>) null, null, callBack).execute();
    }

    /** Posts the params as a form. */
    public static void okHttpPost(String url, Map<String, String> paramsMap, Map<String, String> headerMap, OkHttpCallBackUtil callBack) {
        new OKHttpRequestUtil(METHOD_POST, url, paramsMap, headerMap, callBack).execute();
    }

    /** Posts the text as application/json. */
    public static void okHttpPost(String url, String jsonStr, Map<String, String> headerMap, OkHttpCallBackUtil callBack) {
        new OKHttpRequestUtil(METHOD_POST, url, jsonStr, headerMap, callBack).execute();
    }
}
