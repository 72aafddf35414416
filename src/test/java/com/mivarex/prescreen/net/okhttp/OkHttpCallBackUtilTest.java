/*
 * Checks how OkHttpCallBackUtil callbacks are delivered, against a JDK HttpServer on a free local
 * port. /ok echoes the request method, /broken returns 500 with no body, and one test adds
 * /upload, which echoes the Content-Type header and the raw body. The callback records which
 * thread ran parsing, success and failure, and stores the outcome in result, which awaitResult
 * polls while idling the main looper. The tests expect parsing off the main thread, onResponse and
 * onFailure on it, a 500 reported as an exception naming the code, and a file upload sent as a
 * multipart form.
 */
package com.mivarex.prescreen.net.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class OkHttpCallBackUtilTest {
    private HttpServer server;
    private String base;
    private final Map<String, Thread> threads = new HashMap<>();
    private Object result;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = ("got " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 tells HttpServer that no body follows; closing the exchange ends the
            // response.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Each override records its thread and the outcome; parsing itself is left to CallBackString.
     */
    private OkHttpCallBackUtil<String> callBack() {
        return new OkHttpCallBackUtil.CallBackString() {
            @Override
            public String onParseResponse(Call call, Response response) throws java.io.IOException {
                // The thread is recorded before delegating, so it is known even if parsing throws.
                threads.put("parse", Thread.currentThread());
                return super.onParseResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                threads.put("failure", Thread.currentThread());
                result = e;
            }

            @Override
            public void onResponse(String response) {
                threads.put("response", Thread.currentThread());
                result = response;
            }
        };
    }

    private void awaitResult() throws InterruptedException {
        // result stays null until a callback runs, for at most 500 rounds of 10 ms. Idling after
        // each sleep delivers anything the worker has posted to the main looper.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void parsesOnTheWorkerAndAnswersOnTheMainThread() throws Exception {
        // The "{}" body makes the server echo "got POST", which the first assertion expects as the
        // parsed string.
        OkhttpUtil.okHttpPost(base + "/ok", "{}", null, callBack());
        awaitResult();
        assertEquals("got POST", result);
        // Parsing must happen on OkHttp's worker thread, while onResponse must arrive on the main
        // thread, which only occurs when awaitResult idles the main looper.
        assertNotSame(Looper.getMainLooper().getThread(), threads.get("parse"));
        assertSame(Looper.getMainLooper().getThread(), threads.get("response"));
    }

    @Test
    public void serverErrorIsAFailureOnTheMainThread() throws Exception {
        OkhttpUtil.okHttpGet(base + "/broken", callBack());
        awaitResult();
        assertTrue(result instanceof Exception);
        // The failure is expected to carry the HTTP status in the exception's message, so "500"
        // must appear there.
        assertTrue(((Exception) result).getMessage().contains("500"));
        assertSame(Looper.getMainLooper().getThread(), threads.get("failure"));
    }

    @Test
    public void fileUploadPostsTheFileAndParamsAsAMultipartForm() throws Exception {
        // The JDK server accepts contexts added while it is running, so /upload can be set up
        // inside this test alone.
        server.createContext("/upload", exchange -> {
            byte[] body = (exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "photo bytes".getBytes(StandardCharsets.UTF_8));
        // Per the assertions below, "image" and "a.jpg" become the file part's field name and file
        // name, and the map adds a separate "user" field; execute sends the request.
        new OKHttpRequestUtil("POST", base + "/upload", Collections.singletonMap("user", "u1"), photo,
                "image", "a.jpg", null, callBack()).execute();
        awaitResult();
        String request = (String) result;
        // The echoed text is the Content-Type header followed by the raw body. Passing request as
        // the message prints the whole request if a check fails.
        assertTrue(request, request.startsWith("multipart/form-data"));
        assertTrue(request, request.contains("name=\"image\"; filename=\"a.jpg\""));
        assertTrue(request, request.contains("photo bytes"));
        assertTrue(request, request.contains("name=\"user\""));
        assertTrue(request, request.contains("u1"));
    }
}
