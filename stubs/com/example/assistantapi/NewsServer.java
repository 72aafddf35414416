// Stands in for the news server (https://assistant-api.example): the UC single_channel_list feed
// and the channel list. A small local HTTP server that serves the pages and channel list the run
// gives it; start() points the app's news base URL (system property prescreen.news.url) at it.
package com.example.assistantapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {
    public static final String URL_PROPERTY = "prescreen.news.url";
    private final Map<String, List<JsonArray>> mPages = new HashMap<>();
    private final Map<String, Integer> mCursors = new HashMap<>();
    private String mChannels;
    private int mErrorCode;
    private int mRequests;
    private HttpServer mServer;

    /** Binds a free port on this machine and points the app's news base URL at it. */
    public NewsServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/navigation/uc/single_channel_list", this::articles);
        mServer.createContext("/navigation/uc/channel_list", this::channels);
        mServer.start();
        System.setProperty(URL_PROPERTY, url());
        return this;
    }

    public void stop() {
        System.clearProperty(URL_PROPERTY);
        mServer.stop(0);
    }

    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    /** Adds the next page of a channel: a JSON array of articles, each with its "id". */
    public synchronized void addPage(String channelId, String articles) {
        List<JsonArray> pages = mPages.get(channelId);
        if (pages == null) {
            pages = new ArrayList<>();
            mPages.put(channelId, pages);
        }
        pages.add(JsonParser.parseString(articles).getAsJsonArray());
    }

    /** The channel list reply, as the server sends it. */
    public synchronized void setChannels(String channelListJson) {
        mChannels = channelListJson;
    }

    /** A non-zero code makes every feed reply an error with that code (0: normal replies). */
    public synchronized void setErrorCode(int code) {
        mErrorCode = code;
    }

    /** How many feed requests have come in. */
    public synchronized int requests() {
        return mRequests;
    }

    private synchronized void articles(HttpExchange exchange) throws IOException {
        mRequests++;
        JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
        JsonObject reply = new JsonObject();
        // Unsigned requests are refused, as the real server does.
        if (mErrorCode != 0 || exchange.getRequestHeaders().getFirst("Sign") == null
                || exchange.getRequestHeaders().getFirst("Timestamp") == null) {
            reply.addProperty("code", mErrorCode != 0 ? mErrorCode : 401);
            reply.addProperty("message", "refused");
            send(exchange, reply.toString());
            return;
        }
        // Each device reads a channel page after page; past the last page the list is empty.
        String channelId = request.get("ChannelId").getAsString();
        String key = request.get("Dn") + "/" + channelId;
        int page = mCursors.containsKey(key) ? mCursors.get(key) : 0;
        List<JsonArray> pages = mPages.get(channelId);
        JsonObject articles = new JsonObject();
        JsonArray items = new JsonArray();
        if (pages != null && page < pages.size()) {
            mCursors.put(key, page + 1);
            for (JsonElement article : pages.get(page)) {
                String id = article.getAsJsonObject().get("id").getAsString();
                articles.add(id, article);
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                items.add(item);
            }
        }
        JsonObject channelData = new JsonObject();
        channelData.add("articles", articles);
        channelData.add("items", items);
        JsonObject data = new JsonObject();
        data.addProperty("status", 0);
        data.add("data", channelData);
        reply.addProperty("code", 0);
        reply.add("data", data);
        send(exchange, reply.toString());
    }

    private synchronized void channels(HttpExchange exchange) throws IOException {
        if (mChannels == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, mChannels);
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
