/*
 * Prices and sizes come from a seeded Gaussian random walk with one trade every tradeSeconds, so
 * the figures follow no real market. The order book always has exactly 20 levels a side, spaced
 * 0.05% apart from the last price and with random quantities, unlike a live book, whose depth and
 * spacing come from real orders.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The stand-in exchange's data: each market's trade history, generated from the seed in
 * stubs/data/markets.json and extended to the present on every read, and what the API answers are
 * computed from it: the 24 hour summaries, the candles of an interval and the order book.
 */
public class MarketData {

    static final long DAY = 24 * 3600 * 1000L;

    /**
     * One market's trades in time order, with the random walk that makes the next ones.
     */
    static class Market {
        final String name;
        final double volatility;
        final double quantity;
        final long seed;
        final Random random;
        long[] times = new long[1024];
        double[] prices = new double[1024];
        double[] quantities = new double[1024];
        int count;
        boolean listed = true;

        Market(String name, double volatility, double quantity, long seed) {
            this.name = name;
            this.volatility = volatility;
            this.quantity = quantity;
            this.seed = seed;
            this.random = new Random(seed);
        }

        void add(long time, double price, double quantity) {
            if (count == times.length) {
                times = java.util.Arrays.copyOf(times, count * 2);
                prices = java.util.Arrays.copyOf(prices, count * 2);
                quantities = java.util.Arrays.copyOf(quantities, count * 2);
            }
            times[count] = time;
            prices[count] = price;
            quantities[count] = quantity;
            count++;
        }

        double last() {
            return prices[count - 1];
        }

        /** Index of the first trade after the time, count when none is. */
        int firstAfter(long time) {
            int low = 0, high = count;
            while (low < high) {
                int mid = (low + high) >>> 1;
                if (times[mid] <= time) low = mid + 1; else high = mid;
            }
            return low;
        }
    }

    private final Map<String, Market> markets = new LinkedHashMap<>();
    private final long tradeMillis;

    public MarketData(File file) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        tradeMillis = data.getLong("tradeSeconds") * 1000;
        long start = (System.currentTimeMillis() - data.getInt("days") * DAY) / tradeMillis * tradeMillis;
        JSONArray list = data.getJSONArray("markets");
        for (int i = 0; i < list.length(); i++) {
            JSONObject spec = list.getJSONObject(i);
            Market market = new Market(spec.getString("market"), spec.getDouble("volatility"),
                    spec.getDouble("quantity"), spec.getLong("seed"));
            market.add(start, spec.getDouble("open"), spec.getDouble("quantity"));
            markets.put(market.name, market);
        }
    }

    /** Generates each market's trades up to now. */
    private void extend() {
        long now = System.currentTimeMillis();
        for (Market market : markets.values()) {
            long next = market.times[market.count - 1] + tradeMillis;
            for (; next <= now; next += tradeMillis) {
                double price = round(market.last() * (1 + market.volatility * market.random.nextGaussian()));
                market.add(next, price, round(market.quantity * (0.2 + 1.6 * market.random.nextDouble())));
            }
        }
    }

    static double round(double value) {
        return Math.round(value * 1e8) / 1e8;
    }

    /** A trade at the given time (not before the market's last), as a test may make. */
    public synchronized void trade(String name, long time, double price, double quantity) {
        extend();
        Market market = markets.get(name);
        market.add(Math.max(time, market.times[market.count - 1] + 1), price, quantity);
    }

    /** Takes a market off the list: the API no longer knows it. */
    public synchronized void delist(String name) {
        markets.get(name).listed = false;
    }

    private Market listed(String name) {
        Market market = markets.get(name);
        return market != null && market.listed ? market : null;
    }

    static String format(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    static JSONObject reply(Object result) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("success", result != null);
        reply.put("message", result != null ? "" : "INVALID_MARKET");
        reply.put("result", result == null ? JSONObject.NULL : result);
        return reply;
    }

    /** getmarketsummaries: each listed market over the last 24 hours. */
    public synchronized JSONObject summaries() throws JSONException {
        extend();
        long now = System.currentTimeMillis();
        JSONArray result = new JSONArray();
        for (Market market : markets.values()) {
            if (!market.listed) continue;
            int from = market.firstAfter(now - DAY);
            double high = market.last(), low = market.last(), volume = 0, baseVolume = 0;
            for (int i = from; i < market.count; i++) {
                high = Math.max(high, market.prices[i]);
                low = Math.min(low, market.prices[i]);
                volume += market.quantities[i];
                baseVolume += market.quantities[i] * market.prices[i];
            }
            JSONObject book = book(market);
            JSONObject summary = new JSONObject();
            summary.put("MarketName", market.name);
            summary.put("High", high);
            summary.put("Low", low);
            summary.put("Volume", round(volume));
            summary.put("Last", market.last());
            summary.put("BaseVolume", round(baseVolume));
            summary.put("TimeStamp", format(market.times[market.count - 1], "yyyy-MM-dd'T'HH:mm:ss.SSS"));
            summary.put("Bid", book.getJSONArray("buy").getJSONObject(0).getDouble("Rate"));
            summary.put("Ask", book.getJSONArray("sell").getJSONObject(0).getDouble("Rate"));
            summary.put("OpenBuyOrders", book.getJSONArray("buy").length());
            summary.put("OpenSellOrders", book.getJSONArray("sell").length());
            summary.put("PrevDay", market.prices[Math.max(0, from - 1)]);
            summary.put("Created", format(market.times[0], "yyyy-MM-dd'T'HH:mm:ss"));
            result.put(summary);
        }
        return reply(result);
    }

    /**
     * GetTicks: the newest 1000 candles of the interval (oneMin, fiveMin, thirtyMin, hour, day),
     * each bucket of trades starting at a multiple of the interval (GMT).
     */
    public synchronized JSONObject ticks(String name, String interval) throws JSONException {
        extend();
        Market market = listed(name);
        Map<String, Integer> seconds = new LinkedHashMap<>();
        seconds.put("oneMin", 60);
        seconds.put("fiveMin", 300);
        seconds.put("thirtyMin", 1800);
        seconds.put("hour", 3600);
        seconds.put("day", 86400);
        if (market == null || !seconds.containsKey(interval)) {
            return reply(null);
        }
        long size = seconds.get(interval) * 1000L;
        long from = (market.times[market.count - 1] / size - 999) * size;
        JSONArray result = new JSONArray();
        int i = market.firstAfter(from - 1);
        while (i < market.count) {
            long bucket = market.times[i] / size * size;
            double open = market.prices[i], high = open, low = open, close = open, volume = 0, baseVolume = 0;
            for (; i < market.count && market.times[i] < bucket + size; i++) {
                high = Math.max(high, market.prices[i]);
                low = Math.min(low, market.prices[i]);
                close = market.prices[i];
                volume += market.quantities[i];
                baseVolume += market.quantities[i] * market.prices[i];
            }
            JSONObject candle = new JSONObject();
            candle.put("O", open);
            candle.put("H", high);
            candle.put("L", low);
            candle.put("C", close);
            candle.put("V", round(volume));
            candle.put("T", format(bucket, "yyyy-MM-dd'T'HH:mm:ss"));
            candle.put("BV", round(baseVolume));
            result.put(candle);
        }
        return reply(result);
    }

    /** getorderbook: 20 levels each side of the last price, sizes drawn from the trade count. */
    public synchronized JSONObject orderBook(String name) throws JSONException {
        extend();
        Market market = listed(name);
        return reply(market == null ? null : book(market));
    }

    private JSONObject book(Market market) throws JSONException {
        // Seeding with the market seed and the trade count gives the same book until a trade is
        // added, so the book never changes between trades.
        Random random = new Random(market.seed * 31 + market.count);
        JSONArray buy = new JSONArray();
        JSONArray sell = new JSONArray();
        for (int i = 0; i < 20; i++) {
            buy.put(new JSONObject().put("Quantity", round(market.quantity * 4 * random.nextDouble()))
                    .put("Rate", round(market.last() * (1 - 0.0005 * (i + 1)))));
            sell.put(new JSONObject().put("Quantity", round(market.quantity * 4 * random.nextDouble()))
                    .put("Rate", round(market.last() * (1 + 0.0005 * (i + 1)))));
        }
        return new JSONObject().put("buy", buy).put("sell", sell);
    }
}
