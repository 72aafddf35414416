package com.mivarex.prescreen.net.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The answer to an {@link OkhttpUtil} call. {@link #onParseResponse} runs on OkHttp's worker
 * thread; {@link #onResponse} and {@link #onFailure} run on the main thread, since callers touch
 * views. A reply outside 2xx, or a parse that throws, counts as a failure.
 */
public abstract class OkHttpCallBackUtil<T> {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public abstract T onParseResponse(Call call, Response response) throws IOException;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T t);

    void onSuccess(final Call call, Response response) {
        final T result;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            result = onParseResponse(call, response);
        } catch (final Exception e) {
            if (this instanceof CallBackDefault) {
                response.close();
            }
            onError(call, e);
            return;
        } finally {
            if (!(this instanceof CallBackDefault)) {
                response.close();
            }
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }

    void onError(final Call call, final Exception e) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    /** Hands on the response itself. */
    public abstract static class CallBackDefault extends OkHttpCallBackUtil<Response> {
        @Override
        public Response onParseResponse(Call call, Response response) {
            return response;
        }
    }

    /** Hands on the body as text. */
    public abstract static class CallBackString extends OkHttpCallBackUtil<String> {
        @Override
        public String onParseResponse(Call call, Response response) throws IOException {
            return response.body().string();
        }
    }
}
