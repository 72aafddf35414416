/*
 * Measures each request's round trip. When a trip is shorter than every earlier trip whose Date
 * header was used, the interceptor sets the server time in TimeManager from that response's Date
 * header.
 */
package com.mivarex.prescreen.net;

import android.text.TextUtils;

import com.mivarex.prescreen.formiuihome.util.TimeManager;

import java.io.IOException;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

/**
 * 时间校准拦截器，通过接口服务器Date返回校准本地时间，采用延迟最小的一次请求的返回时间。
 */
public class TimeCalibrationInterceptor implements Interceptor {

    long minResponseTime = Long.MAX_VALUE;//最小的延迟响应时间，默认初始化为最大

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //记录发送请求时间
        long startTime = System.nanoTime();
        Response response = chain.proceed(request);
        //记录完成请求时间，通过完成时间减去请求时间得到该次请求时间
        long endTime = System.nanoTime();
        // Round trip in nanoseconds, covering the network and everything the later interceptors do
        // for this request.
        long domain = endTime - startTime;
        calibration(domain, response.headers());//校准时间
        return response;
    }


    private synchronized void calibration(long domain, Headers headers) {
        if (headers == null) {
            return;
        }
        //采用延迟最小的一次请求的返回时间。
        if (domain >= minResponseTime) {
            return;
        }
        //通过头部date进行校准
        String timeStr = headers.get("Date");
        if (TextUtils.isEmpty(timeStr)) {
            return;
        }
        Date date = HttpDate.parse(timeStr);
        if (date != null) {
            //如果Header成功解析，使用服务器的时间，而不是本地时间
            TimeManager.getInstance().initServerTime(date.getTime());
            minResponseTime = domain;

        }
    }
}
