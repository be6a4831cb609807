/*
 * Answers only three of the exchange's public API paths, all from generated MarketData rather than
 * live markets, and serves TLS with a key made locally by the build instead of the exchange's own
 * certificate.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the exchange's public API over HTTPS on 127.0.0.1:443 (the hosts file points its
 * name here; the key is the one the build made, which the test JVM trusts). Answers
 * getmarketsummaries, GetTicks and getorderbook from MarketData, counts the requests per path and
 * keeps the last Cookie header; requests for the update host go to WebServer's update server.
 */
public class ExchangeServer {

    static final String KEYSTORE = "target/stub-keystore.p12";
    static final char[] PASSWORD = "stubpass".toCharArray();

    private volatile MarketData data;
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private volatile String lastSummaries;
    private volatile String lastCookie;
    private HttpsServer server;
    private final WebServer updates;

    /** Requests for the update host go to the update server that updates holds. */
    public ExchangeServer(MarketData data, WebServer updates) {
        this.data = data;
        this.updates = updates;
    }

    public void setData(MarketData data) {
        this.data = data;
    }

    public synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEYSTORE);
        keyStore.load(in, PASSWORD);
        in.close();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.replaceAll(":\\d+$", "").equals(WebServer.UPDATE_HOST)) {
                    updates.answerUpdate(exchange);
                } else {
                    answer(exchange);
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Takes the API down: connections are refused until start. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int requests(String path) {
        AtomicInteger count = requests.get(path.toLowerCase());
        return count == null ? 0 : count.get();
    }

    /** The Cookie header of the last request. */
    public String lastCookie() {
        return lastCookie;
    }

    /** The body of the last getmarketsummaries answer. */
    public String lastSummaries() {
        return lastSummaries;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
        AtomicInteger count = requests.putIfAbsent(path, new AtomicInteger(1));
        if (count != null) {
            count.incrementAndGet();
        }
        JSONObject reply = null;
        try {
            if (path.equals("/api/v1.1/public/getmarketsummaries")) {
                reply = data.summaries();
                lastSummaries = reply.toString();
            } else if (path.equals("/api/v2.0/pub/market/getticks")) {
                reply = data.ticks(query.get("marketName"), query.get("tickInterval"));
            } else if (path.equals("/api/v1.1/public/getorderbook")) {
                reply = data.orderBook(query.get("market"));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = (reply == null ? "Not Found" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
