/*
 * Offers the library's two server calls, the version check and the event report, each as a
 * Flowable of ApiResponse. Each call builds a Retrofit client anew, with the base URL, a Gson
 * converter and the RxJava2 adapter, then posts the request model as the JSON body.
 */
package com.mivarex.appupdate.utils.netutils

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.mivarex.appupdate.data.model.RequestAPIEventReportModel
import com.mivarex.appupdate.data.model.RequestApkUpgradeModel
import com.mivarex.appupdate.data.model.ResponseApkUpgradeModel
import com.mivarex.appupdate.utils.netutils.response.ApiResponse
import io.reactivex.Flowable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The update server's API. Field names go on the wire in upper camel case (DeviceId, Data, Package).
 * The system property "appupdate.base_url" points it at another server.
 */
object NetApi {

    /**
     * The trailing "/" is needed, since Retrofit's baseUrl rejects a URL whose path does not end
     * in one.
     */
    const val BASE_URL = "https://upgrade.vendor.example/"

    private interface Service {
        @POST("api/version/check")
        fun checkVersion(@Body body: RequestApkUpgradeModel): Flowable<ApiResponse<ResponseApkUpgradeModel>>

        @POST("api/event/report")
        fun apiEventReport(@Body body: RequestAPIEventReportModel): Flowable<ApiResponse<Any>>
    }

    /**
     * The property is read on every call, so a change takes effect on the next request.
     */
    private fun service(): Service {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("appupdate.base_url", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Service::class.java)
    }

    /**
     * Nothing is sent until the returned Flowable is subscribed to.
     */
    fun checkVersion(model: RequestApkUpgradeModel): Flowable<ApiResponse<ResponseApkUpgradeModel>> {
        return service().checkVersion(model)
    }

    /**
     * The data is typed Any, so a reply of any JSON shape parses.
     */
    fun apiEventReport(model: RequestAPIEventReportModel): Flowable<ApiResponse<Any>> {
        return service().apiEventReport(model)
    }
}
