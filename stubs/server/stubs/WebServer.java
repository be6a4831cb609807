package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for the plain HTTP pages the app calls, on 127.0.0.1:80 and told apart by the Host
 * header: the IP page, which echoes the caller's address, and the exchange-rate page, which
 * states the US dollar to yuan rate from stubs/data/exchange_rate.json. It also holds the update
 * server (the update file from stubs/data/update.json, and the package it names, sent in slices
 * with its Content-Length), which the app reaches over HTTPS through ExchangeServer.
 */
public class WebServer {

    static final String UPDATE_HOST = "app.updates.example";
    static final String UPDATE_PATH = "/appinfo/update/bittrex.json";
    static final String IP_HOST = "2017.ip138.com";
    static final String RATE_HOST = "qq.ip138.com";
    static final String RATE_PATH = "/xml/huilv_zhl.asp";

    private final byte[] apk = new byte[64 * 1024];
    private volatile String update;
    private volatile String apkFault;
    private volatile Double exchangeRate;
    private final AtomicInteger updateRequests = new AtomicInteger();
    private final AtomicInteger ipRequests = new AtomicInteger();
    private final AtomicInteger rateRequests = new AtomicInteger();
    private HttpServer server;

    private final File updateFile;
    private final File rateFile;

    public WebServer(File updateFile, File rateFile) throws Exception {
        this.updateFile = updateFile;
        this.rateFile = rateFile;
        new Random(7).nextBytes(apk);
        reset();
    }

    /** Back to the update file and the rate on disk and a whole package. */
    public void reset() throws Exception {
        update = new String(Files.readAllBytes(updateFile.toPath()), StandardCharsets.UTF_8);
        apkFault = null;
        exchangeRate = new JSONObject(new String(Files.readAllBytes(rateFile.toPath()), StandardCharsets.UTF_8))
                .getDouble("USD_CNY");
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Replaces the update file the server hands out. */
    public void setUpdate(String version, boolean force) throws Exception {
        JSONObject info = new JSONObject(update);
        info.put("version", version);
        info.put("forceupdate", force ? "1" : "0");
        update = info.toString();
    }

    /**
     * How the package goes wrong: "broken" ends before its Content-Length, "stalled" stops
     * sending halfway for 20 s, "chunked" is whole but sent with no Content-Length, "missing"
     * answers 404; null sends it whole.
     */
    public void setApkFault(String apkFault) {
        this.apkFault = apkFault;
    }

    /** The rate the page states; null gives a page with no rate on it. */
    public void setExchangeRate(Double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public Double exchangeRate() {
        return exchangeRate;
    }

    public int rateRequests() {
        return rateRequests.get();
    }

    public int updateRequests() {
        return updateRequests.get();
    }

    public int ipRequests() {
        return ipRequests.get();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host.equals(IP_HOST)) {
                ipRequests.incrementAndGet();
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                send(exchange, "text/html; charset=utf-8",
                        ("<html><body>您的IP是：[" + address + "]</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (host.equals(RATE_HOST) && path.equals(RATE_PATH)) {
                rateRequests.incrementAndGet();
                Double rate = exchangeRate;
                String text = rate == null ? "汇率暂无" : "1 USD = " + rate + " CNY";
                send(exchange, "text/html; charset=utf-8",
                        ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The update server: the update file and the package it names. */
    void answerUpdate(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals(UPDATE_PATH)) {
                updateRequests.incrementAndGet();
                send(exchange, "application/json", update.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(URI.create(new JSONObject(update).getString("url")).getPath())
                    && !"missing".equals(apkFault)) {
                sendApk(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Sends the package in 16 slices a tenth of a second apart, as a slow download comes. */
    private void sendApk(HttpExchange exchange) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, "chunked".equals(apkFault) ? 0 : apk.length);
        OutputStream out = exchange.getResponseBody();
        int slice = apk.length / 16;
        for (int i = 0; i < 16; i++) {
            if ("stalled".equals(apkFault) && i == 8) {
                Thread.sleep(20000);
            }
            if ("broken".equals(apkFault) && i == 8) {
                exchange.close();
                return;
            }
            out.write(apk, i * slice, slice);
            out.flush();
            Thread.sleep(100);
        }
        out.close();
    }

    public int apkLength() {
        return apk.length;
    }
}
