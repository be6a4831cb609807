package stubs;

import java.io.File;

/**
 * Starts the stand-in servers for the test JVM (tests and the start command call it, never
 * the app): the exchange API, the update server with the IP and exchange-rate pages, and the accelerator node.
 */
public class StubServers {

    public static final int PROXY_PORT = 8118;

    private static MarketData market;
    private static ExchangeServer exchange;
    private static WebServer web;
    private static ProxyServer proxy;

    /**
     * Stops this copy's servers. Each Robolectric sandbox loads its own copy of these classes, so
     * the copy that starts last stops the one before it through the JVM-wide properties.
     */
    private static final Runnable STOP = new Runnable() {
        @Override
        public void run() {
            try {
                exchange.stop();
                web.stop();
                proxy.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    /**
     * Starts whatever is not running, with the data as the files give it.
     */
    public static synchronized void start() throws Exception {
        Object running = System.getProperties().get("stubs.stop");
        if (running instanceof Runnable && running != STOP) {
            ((Runnable) running).run();
        }
        System.getProperties().put("stubs.stop", STOP);
        market = new MarketData(new File("stubs/data/markets.json"));
        if (exchange == null) {
            web = new WebServer(new File("stubs/data/update.json"), new File("stubs/data/exchange_rate.json"));
            exchange = new ExchangeServer(market, web);
            proxy = new ProxyServer(PROXY_PORT);
        }
        exchange.setData(market);
        web.reset();
        exchange.start();
        web.start();
        proxy.start();
    }

    public static MarketData market() {
        return market;
    }

    public static ExchangeServer exchange() {
        return exchange;
    }

    public static WebServer web() {
        return web;
    }

    public static ProxyServer proxy() {
        return proxy;
    }
}
