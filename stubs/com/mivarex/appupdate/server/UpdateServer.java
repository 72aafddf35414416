// Stand-in for the app-update server that the library com.mivarex.appupdate talks to (NetApi):
// a local HTTP server answering the version check from the package the run publishes, serving
// that package's file (with Range for resumed downloads) and taking event reports; it keeps the
// version checks and reports it gets. cutOnce(bytes) has it break off the next download from the
// start after that many bytes, as a dropped connection would.
// Point the library at it with System.setProperty(UpdateServer.BASE_URL_PROPERTY, server.baseUrl()).
package com.mivarex.appupdate.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UpdateServer {
    /** The system property NetApi reads its base URL from. */
    public static final String BASE_URL_PROPERTY = "appupdate.base_url";

    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> checks = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private int versionCode;
    private String versionName;
    private String notes;
    private byte[] apk;
    private Integer popTimes;
    private Integer popInterval;
    private int cut;

    private UpdateServer(HttpServer server) {
        this.server = server;
    }

    public static UpdateServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        UpdateServer s = new UpdateServer(http);
        http.createContext("/api/version/check", s::check);
        http.createContext("/api/event/report", s::report);
        http.createContext("/apk/", s::file);
        http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The newest package: clients with a lower version code are offered it. */
    public synchronized void publish(int versionCode, String versionName, String notes, byte[] apk,
                                     Integer popTimes, Integer popInterval) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.notes = notes;
        this.apk = apk;
        this.popTimes = popTimes;
        this.popInterval = popInterval;
    }

    /**
     * Breaks off the next download of the whole file (asked for by Range from 0, as the library's
     * download is; its length request has no Range) after that many bytes: the whole length is
     * declared, the first bytes sent, then the connection is dropped.
     */
    public synchronized void cutOnce(int bytes) {
        cut = bytes;
    }

    /** Event reports received so far, as sent. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** Version checks received so far, as sent. */
    public synchronized List<JsonObject> checks() {
        return new ArrayList<>(checks);
    }

    /** One line per request: method, path and Range header. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange);
        JsonObject pkg = new JsonObject();
        JsonObject strategy = new JsonObject();
        synchronized (this) {
            checks.add(request);
            strategy.addProperty("PopTimes", popTimes);
            strategy.addProperty("PopInterval", popInterval);
            if (apk != null && request.get("VersionCode").getAsInt() < versionCode) {
                pkg.addProperty("VersionName", versionName);
                pkg.addProperty("VersionDesc", notes);
                pkg.addProperty("ApkUrl", baseUrl() + "apk/" + versionName + ".apk");
                pkg.addProperty("ApkSize", apk.length);
                pkg.addProperty("ApkMd5", DigestUtils.md5Hex(apk));
            } else {
                pkg.addProperty("VersionName", "");
            }
        }
        JsonObject data = new JsonObject();
        data.add("Strategy", strategy);
        data.add("Package", pkg);
        JsonObject reply = new JsonObject();
        reply.addProperty("Message", "Success");
        reply.add("Data", data);
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void report(HttpExchange exchange) throws IOException {
        JsonObject event = readJson(exchange);
        synchronized (this) {
            events.add(event);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Message", "Received event " + event.get("EventType"));
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void file(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] body;
        int cutAt = 0;
        synchronized (this) {
            log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + range);
            body = apk;
            if (range != null && range.startsWith("bytes=0-")) {
                cutAt = cut;
                cut = 0;
            }
        }
        String path = exchange.getRequestURI().getPath();
        if (body == null || !path.equals("/apk/" + versionName + ".apk")) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        long from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Long.parseLong(start);
        }
        if (from >= body.length && from > 0) {
            send(exchange, 416, new byte[0], "text/plain");
        } else if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] rest = new byte[body.length - (int) from];
            System.arraycopy(body, (int) from, rest, 0, rest.length);
            send(exchange, 206, rest, "application/vnd.android.package-archive");
        } else if (cutAt > 0) {
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body, 0, cutAt);
            out.flush();
            // fewer bytes than declared: closing drops the connection
            exchange.close();
        } else {
            send(exchange, 200, body, "application/vnd.android.package-archive");
        }
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
