// Stand-in for the game-benefits server (http://gameapi.example/v4/gift/games/2, not reachable):
// a local HTTP server. It reads the encrypted POST body with EncryptUtils (key: the BsAppID and
// Timestamp headers), and answers {"Code":0,"Message":"ok","Data":[...]} with the games the run
// gives (setGames), encrypted the same way. start() points GameBenefitsManager at it through the
// system property "prescreen.gameapi.url".
package example.gameapi;

import com.mivarex.deviceinfosdk.EncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameBenefitsServer {
    public static final String URL_PROPERTY = "prescreen.gameapi.url";
    private static final String PATH = "/v4/gift/games/2";

    private final HttpServer mServer;
    private volatile String mGames = "[]";
    private final AtomicInteger mRequests = new AtomicInteger();

    private GameBenefitsServer(HttpServer server) {
        mServer = server;
    }

    /** Starts on a free local port and sets the URL property to it. */
    public static GameBenefitsServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final GameBenefitsServer benefits = new GameBenefitsServer(server);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                benefits.answer(exchange);
            }
        });
        server.start();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + PATH);
        return benefits;
    }

    /**
     * The games served from now on: a JSON array of {"PkgName","AppName","AppIcon","Limit","Count"};
     * null makes the server answer 503 (unavailable).
     */
    public void setGames(String gamesJson) {
        mGames = gamesJson;
    }

    /** How many requests it could read. */
    public int requests() {
        return mRequests.get();
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty(URL_PROPERTY);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestHeaders().getFirst("BsAppID");
        String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
        String body = read(exchange.getRequestBody());
        String model;
        try {
            model = EncryptUtils.getBsDecryptBody(body, appId, timestamp);
        } catch (RuntimeException e) {
            model = null;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || model == null || !model.contains("Model=")) {
            send(exchange, 400, "bad request");
            return;
        }
        mRequests.incrementAndGet();
        if (mGames == null) {
            send(exchange, 503, "unavailable");
            return;
        }
        String reply = "{\"Code\":0,\"Message\":\"ok\",\"Data\":" + mGames + "}";
        send(exchange, 200, EncryptUtils.getBsEncryptBody(reply, appId, timestamp));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
