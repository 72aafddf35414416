/*
 * Builds one OkHttp request at construction, then sends it asynchronously when execute is called.
 * The request comes from a method name, a URL, optional headers and one of three body sources.
 * Each package constructor fills a different subset of fields and delegates to the private one,
 * which ends by building the client and the request. For POST, PUT and DELETE the body is a JSON
 * string if one is given, else a multipart form when any file input is present, else a URL-encoded
 * form of the params. GET puts the params in the query string. Replies and transport errors go to
 * the OkHttpCallBackUtil given at construction.
 */
package com.mivarex.prescreen.net.okhttp;

import android.text.TextUtils;

import com.mivarex.prescreen.net.TimeCalibrationInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class OKHttpRequestUtil {

    private String mMetyodType;
    private String mUrl;
    private String mJsonStr;
    private Map<String, String> mParamsMap;
    private Map<String, String> mHeaderMap;
    private File mFile;
    private List<File> mFileList;
    private String mFileKey;
    private Map<String, File> mFileMap;
    private String mFileName;
    /**
     * An instance field, so each new OKHttpRequestUtil builds its own client, with a 3000 ms
     * connect timeout and its own TimeCalibrationInterceptor.
     */
    private volatile OkHttpClient mOkHttpClient;
    private Request mOkHttpRequest;
    private Request.Builder mRequestBuilder;
    private OkHttpCallBackUtil mCallBack;

    private static final String TAG = "HTTP";

    OKHttpRequestUtil(String metyodType, String url, Map<String, String> paramsMap, Map<String, String> headerMap, OkHttpCallBackUtil callBack) {
        this(metyodType, url, null, null, null, null, null, null, paramsMap, headerMap, callBack);
    }

    OKHttpRequestUtil(String metyodType, String url, String jsonStr, Map<String, String> headerMap, OkHttpCallBackUtil callBack) {
        this(metyodType, url, jsonStr, null, null, null, null, null, null, headerMap, callBack);
    }

    OKHttpRequestUtil(String metyodType, String url, Map<String, String> paramsMap, File file, String fileKey, String fileName, Map<String, String> headerMap, OkHttpCallBackUtil callBack) {
        this(metyodType, url, null, file, null, fileKey, null, fileName, paramsMap, headerMap, callBack);
    }

    OKHttpRequestUtil(String metyodType, String url, Map<String, String> paramsMap, List<File> files, String fileKey, String fileName, Map<String, String> headerMap, OkHttpCallBackUtil callBack) {
        this(metyodType, url, null, null, files, fileKey, null, fileName, paramsMap, headerMap, callBack);
    }

    OKHttpRequestUtil(String metyodType, String url, Map<String, String> paramsMap, Map<String, File> fileMap, String fileName, Map<String, String> headerMap, OkHttpCallBackUtil callBack) {
        this(metyodType, url, null, null, null, null, fileMap, fileName, paramsMap, headerMap, callBack);
    }

    private OKHttpRequestUtil(String metyodType, String url, String jsonStr, File file, List<File> files, String fileKey, Map<String, File> fileMap, String fileName, Map<String, String> paramsMap, Map<String, String> headerMap, OkHttpCallBackUtil callBack) {
        this.mMetyodType = metyodType;
        this.mUrl = url;
        this.mJsonStr = jsonStr;
        this.mParamsMap = paramsMap;
        this.mHeaderMap = headerMap;
        this.mFile = file;
        this.mFileList = files;
        this.mFileKey = fileKey;
        this.mFileMap = fileMap;
        this.mFileName = fileName;
        this.mCallBack = callBack;
        // Must stay last, because it reads every field assigned above.
        getInstance();
    }

    //创建OkHttpClient
    private void getInstance() {
        if (mOkHttpClient == null) {
            synchronized (OKHttpRequestUtil.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(3000L, TimeUnit.MILLISECONDS)
                            .addInterceptor(new TimeCalibrationInterceptor())
                            .build();
                }
            }
        }

        mRequestBuilder = new Request.Builder();
        // Any other method string adds no body, so OkHttp's builder keeps its default of GET. A
        // null method throws here, since a switch on a null String throws.
        switch (mMetyodType) {
            case "GET":
                setGetParams();
                break;
            case "POST":
                RequestBody requestBody = getRequestBody();
                mRequestBuilder.post(requestBody);
                break;
            case "DELETE":
                RequestBody deleteBody = getRequestBody();
                mRequestBuilder.delete(deleteBody);
                break;
            case "PUT":
                RequestBody putBody = getRequestBody();
                mRequestBuilder.put(putBody);
                break;
            default:
                break;
        }
        // Set after setGetParams, because that method may have rewritten mUrl with the query
        // string.
        mRequestBuilder.url(mUrl);
        if (mHeaderMap != null) {
            //添加请求头部
            setHeader();
        }
        mOkHttpRequest = mRequestBuilder.build();

    }

    private RequestBody getRequestBody() {
        // A non-empty JSON string takes priority, and the params and files are then ignored.
        if (!TextUtils.isEmpty(mJsonStr)) {
            MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
            return RequestBody.create(jsonType, mJsonStr);
        }
        // With files the params and files go as one multipart form: a single file or each file of
        // the list under fileKey, each file of the map under its key.
        if (mFile != null || mFileList != null || mFileMap != null) {
            MediaType fileType = MediaType.parse("application/octet-stream");
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (mParamsMap != null) {
                for (String key : mParamsMap.keySet()) {
                    multipartBuilder.addFormDataPart(key, mParamsMap.get(key));
                }
            }
            if (mFile != null) {
                // The single file and each file of the list share mFileKey and mFileName. The map
                // files use their own keys but the same file name.
                multipartBuilder.addFormDataPart(mFileKey, mFileName, RequestBody.create(fileType, mFile));
            }
            if (mFileList != null) {
                for (File file : mFileList) {
                    multipartBuilder.addFormDataPart(mFileKey, mFileName, RequestBody.create(fileType, file));
                }
            }
            if (mFileMap != null) {
                for (String key : mFileMap.keySet()) {
                    multipartBuilder.addFormDataPart(key, mFileName, RequestBody.create(fileType, mFileMap.get(key)));
                }
            }
            return multipartBuilder.build();
        }
        // With no JSON and no files, the body is a URL-encoded form, which is empty when there are
        // no params.
        FormBody.Builder builder = new FormBody.Builder();
        if (mParamsMap != null) {
            for (String key : mParamsMap.keySet()) {
                builder.add(key, mParamsMap.get(key));
            }
        }
        return builder.build();
    }

    private void setGetParams() {
        if (mParamsMap != null) {
            // Values are appended without URL encoding, in the map's iteration order: {a=1, b=2}
            // turns url into url?a=1&b=2 once the trailing & is cut. An empty map adds "?" and
            // then removes it, leaving the URL unchanged.
            mUrl = mUrl + "?";
            for (String key : mParamsMap.keySet()) {
                mUrl = mUrl + key + "=" + mParamsMap.get(key) + "&";
            }
            mUrl = mUrl.substring(0, mUrl.length() - 1);
        }
    }

    private void setHeader() {
        if (mHeaderMap != null) {
            for (String key : mHeaderMap.keySet()) {
                mRequestBuilder.addHeader(key, mHeaderMap.get(key));
            }
        }
    }

    /**
     * 执行请求接口
     */
    protected void execute() {
        // Enqueued on OkHttp's dispatcher, so both callbacks run on a background thread rather
        // than the caller's. Each call to execute sends the built request again as a new Call.
        mOkHttpClient.newCall(mOkHttpRequest).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mCallBack != null) {
                            // Only transport failures come here; any response that arrives,
                            // whatever its HTTP status, goes to onSuccess.
                            mCallBack.onError(call, e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (mCallBack != null) {
                            mCallBack.onSuccess(call, response);
                        }
                    }
                });
    }
}
