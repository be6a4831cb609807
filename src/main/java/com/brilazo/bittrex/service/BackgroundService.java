package com.brilazo.bittrex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.service2.IDataCallback;
import com.brilazo.bittrex.service2.RemoteBinder;
import com.brilazo.bittrex.support.HttpManager;
import com.brilazo.bittrex.support.PreferenceUtils;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.util.ApiUrls;
import com.brilazo.bittrex.util.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the market summaries once per refresh delay while fetching is on (from creation on),
 * keeps them in TickerStore grouped by base currency, and reports each fetch to the registered
 * callbacks (10 success, 4 failure) and by broadcast. Once per start it also fetches the US dollar
 * to yuan rate that the ¥ prices use.
 */
public class BackgroundService extends Service {

    public static final String actionNewData = "com.brilazo.bittrex.action_new_data";
    public static final String actionUpdateSuccess = "com.brilazo.bittrex.action_update_success";
    public static final String actionUpdateFailure = "com.brilazo.bittrex.action_update_failure";

    /** The rate as the page states it, e.g. "1 USD = 6.5897 CNY". */
    private static final Pattern USD_TO_CNY = Pattern.compile("USD\\D*?(\\d+(?:\\.\\d+)?)\\s*CNY");

    /**
     * Copy-on-write, because finishFetch iterates this on the HTTP thread while binder threads add
     * and remove.
     */
    private final List<IDataCallback> callbacks = new CopyOnWriteArrayList<>();
    private Handler handler;
    /**
     * Written from binder and main threads, and read in finishFetch on the HTTP thread.
     */
    private volatile boolean fetching;

    /**
     * There is one shared Runnable, so removeCallbacks(fetchTask) cancels whichever fetch is
     * waiting.
     */
    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            fetch();
        }
    };

    private final RemoteBinder.RemoteBinderStub binder = new RemoteBinder.RemoteBinderStub() {
        @Override
        public void startFetching() {
            // Binder calls arrive on a binder thread. startLoop only posts, so fetch itself always
            // runs on the handler's thread.
            startLoop();
        }

        @Override
        public void stopFetching() {
            stopLoop();
        }

        @Override
        public void registerCallback(IDataCallback callback) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(IDataCallback callback) {
            callbacks.remove(callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so the handler is tied to the main looper.
        handler = new Handler();
        // The request is asynchronous, so the first fetch may still price with the rate the store
        // already has.
        fetchExchangeRate();
        startLoop();
    }

    /**
     * Puts the fetched rate into TickerStore for the next fetch's ¥ prices and saves it for the
     * next start; a failed request or a page with no rate keeps the rate the store has.
     */
    private void fetchExchangeRate() {
        HttpManager.getInstance(this).get(ApiUrls.exchangeRateUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status is checked, so it is consumed on any
                    // reply. The finally releases it either way.
                    Matcher matcher = USD_TO_CNY.matcher(response.body().string());
                    if (response.code() == 200 && matcher.find()) {
                        double rate = Double.parseDouble(matcher.group(1));
                        TickerStore.getInstance(BackgroundService.this).setExchangeRate(rate);
                        // Saved as a float, so the next start gets the rate to about seven
                        // significant digits.
                        PreferenceUtils.saveExchangeRate(BackgroundService.this, (float) rate);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private void startLoop() {
        fetching = true;
        handler.post(fetchTask);
    }

    private void stopLoop() {
        fetching = false;
        // This removes only a fetch that is still waiting. A request already sent still reports,
        // but posts no next fetch because fetching is false.
        handler.removeCallbacks(fetchTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoop();
        // Cleared so a reply arriving after destroy reports to no callback. Its broadcast is still
        // sent.
        callbacks.clear();
    }

    private void fetch() {
        // A fetch asked for by startFetching replaces the one that was waiting.
        handler.removeCallbacks(fetchTask);
        if (!fetching) {
            return;
        }
        // The current milliseconds fill the URL's format slot, so every request URL differs.
        String url = String.format(ApiUrls.bittrexMarketSummariesUrl, System.currentTimeMillis());
        HttpManager.getInstance(this).get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finishFetch(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean success = false;
                try {
                    if (response.code() == 200) {
                        // Only a 200 reply is parsed. Any other status, bad JSON or success false
                        // counts as a failure.
                        success = storeTickers(new JSONObject(response.body().string()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                finishFetch(success);
            }
        });
    }

    /**
     * Parses the summaries, fills each ticker's ¥ price and puts the tickers into TickerStore, by
     * market key and grouped by base currency. Returns false when the reply says no success.
     */
    private boolean storeTickers(JSONObject reply) throws JSONException {
        // A missing "success" key throws JSONException, which onResponse counts as a failure.
        if (!reply.getBoolean("success")) {
            return false;
        }
        JSONArray result = reply.getJSONArray("result");
        TickerStore store = TickerStore.getInstance(this);
        List<TickerInfo> tickers = new ArrayList<>(result.length());
        Map<String, Double> usdtPrices = new HashMap<>();
        // One USDT is worth 1 USDT, so markets based on USDT get a ¥ price too.
        usdtPrices.put("USDT", 1.0);
        for (int i = 0; i < result.length(); i++) {
            TickerInfo ticker = TickerInfo.fromJson(result.getJSONObject(i));
            tickers.add(ticker);
            // In a USDT market, last is the quote currency's price in USDT. For example, a
            // USDT-BTC last of 4000 makes BTC worth 4000.
            if ("USDT".equals(ticker.baseCurrency)) {
                usdtPrices.put(ticker.quoteCurrency, ticker.last);
            }
        }
        // This is a second pass because a USDT market may come after the markets its price is
        // needed for.
        Map<String, ArrayList<TickerInfo>> tickerMap = new HashMap<>();
        for (TickerInfo ticker : tickers) {
            Double usdtPrice = usdtPrices.get(ticker.baseCurrency);
            // A base currency with no USDT market has no ¥ price, which the list shows as "--".
            if (usdtPrice != null) {
                // Last price × base in USDT × rate. For example, 0.05 BTC × 4000 × 6.5 gives
                // ¥1300.
                ticker.averagePrice = ticker.last * usdtPrice * store.getExchangeRate();
            }
            // Every ticker is stored by market key, even one with no base currency, which joins no
            // group.
            store.putTicker(ticker.marketKey, ticker);
            if (ticker.baseCurrency != null) {
                ArrayList<TickerInfo> group = tickerMap.get(ticker.baseCurrency);
                if (group == null) {
                    group = new ArrayList<>();
                    tickerMap.put(ticker.baseCurrency, group);
                }
                group.add(ticker);
            }
        }
        // The groups are built anew on each fetch, so a market missing from this reply is absent
        // from the new map.
        store.setTickerMap(tickerMap);
        return true;
    }

    private void finishFetch(boolean success) {
        for (IDataCallback callback : callbacks) {
            try {
                // A callback whose process has died throws RemoteException. It is logged and stays
                // registered.
                callback.onProgress(success ? 10 : 4);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The broadcast goes out on every fetch, whether or not any callback is registered.
        sendBroadcast(new Intent(success ? actionUpdateSuccess : actionUpdateFailure));
        if (fetching) {
            // The next fetch is timed from the end of this one, so the period is the delay plus
            // the request's own time.
            handler.postDelayed(fetchTask, Constants.getRefreshDelay(this));
        }
    }
}
