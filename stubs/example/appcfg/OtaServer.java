/*
 * Stand-in for the OTA servers that can't be had: the version-check config server
 * http://appcfg.vendor.example:8088 (POST /api/checkcfg/<AppID>, used by upgrade.OTAManager) and
 * the host of the APK file its answer names (downloaded by services.DownloadService).
 * A small local HTTP server: the run gives it the version it offers, the description and the APK
 * file; start() points the system property prescreen.ota.url (OTAManager's base URL) at it.
 */
package example.appcfg;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivarex.prescreen.upgrade.OTAManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class OtaServer {
    private final String appId;
    private final String versionName;
    private final String description;
    private final File apk;
    private HttpServer server;
    private String baseUrl;
    private volatile long chunkDelayMs;

    /** Offers {@code versionName} (with its description and the APK file) to the app {@code appId}. */
    public OtaServer(String appId, String versionName, String description, File apk) {
        this.appId = appId;
        this.versionName = versionName;
        this.description = description;
        this.apk = apk;
    }

    /** Serves the APK in 16 KB pieces with this pause between them, as a slow network would. */
    public void setChunkDelay(long ms) {
        chunkDelayMs = ms;
    }

    /**
     * Starts on a free port of this machine, points the app's OTA base URL at it and returns that
     * URL (scheme, host and port).
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/checkcfg/", this::checkConfig);
        server.createContext("/files/", this::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("prescreen.ota.url", baseUrl);
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The version check: body {keywords: installed version, cmpmethod: 1 (by version name), imei,
     * version}. Answers {code, data}: data is the offered version when it is newer, else null;
     * code 1 for another app's id or a request it can't read.
     */
    private void checkConfig(HttpExchange ex) throws IOException {
        String pathId = ex.getRequestURI().getPath().substring("/api/checkcfg/".length());
        JsonObject reply = new JsonObject();
        JsonElement data = JsonNull.INSTANCE;
        int code = 0;
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject req = JsonParser.parseReader(in).getAsJsonObject();
            if (!"POST".equals(ex.getRequestMethod()) || !appId.equals(pathId)
                    || !appId.equals(ex.getRequestHeaders().getFirst("AppID"))) {
                code = 1;
            } else if (OTAManager.compareVersionName(versionName, req.get("keywords").getAsString()) > 0) {
                JsonObject v = new JsonObject();
                v.addProperty("KeyWords", versionName);
                v.addProperty("Description", description);
                v.addProperty("FileUrl", baseUrl + "/files/" + apk.getName());
                v.addProperty("FileLen", apk.length());
                data = v;
            }
        } catch (RuntimeException e) {
            code = 1;
        }
        reply.addProperty("code", code);
        reply.add("data", data);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        if (!name.equals(apk.getName()) || !apk.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, apk.length());
        byte[] buf = new byte[16 * 1024];
        try (InputStream in = new FileInputStream(apk); OutputStream out = ex.getResponseBody()) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client stopped reading (a paused download)
        }
    }
}
