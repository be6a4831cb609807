/*
 * Lazily created singleton that keeps market data in memory. It holds a caller-supplied map from
 * market key to ticker lists, a concurrent map of the latest ticker per key, an exchange rate
 * seeded from PreferenceUtils, and a coin-name-to-image-file map read from a raw JSON resource at
 * construction. The constructor is public, so building one directly gives a store separate from
 * getInstance's.
 */
package com.brilazo.bittrex.support;

import android.content.Context;
import android.text.TextUtils;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.entiy.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TickerStore {
    static TickerStore instance;
    private Context context;
    @Deprecated
    private int defaultLevel = 5;
    private UserInfo userInfo;
    private boolean ready = false;
    public double exchangeRate;
    private Map<String, String> imageNames;
    private Map<String, ArrayList<TickerInfo>> tickerMap;
    /**
     * ConcurrentHashMap allows puts and gets from different threads, but rejects null keys and
     * values.
     */
    private Map<String, TickerInfo> latestTickers = new ConcurrentHashMap<>();

    public static TickerStore getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new TickerStore(applicationContext.getApplicationContext());
        }
        return instance;
    }

    public TickerStore(Context applicationContext) {
        latestTickers.clear();
        this.context = applicationContext;
        // Only the starting value comes from preferences; setExchangeRate changes the field
        // without saving it.
        exchangeRate = PreferenceUtils.loadExchangeRate(context);
        imageNames = new HashMap<>();
        loadImageNames();

    }

    /**
     * Stores the caller's map itself, so later changes to it show through getTickerMap and
     * getTickers.
     */
    public void setTickerMap(Map<String, ArrayList<TickerInfo>> tickerMap) {
        this.tickerMap = tickerMap;
    }

    public Map<String, ArrayList<TickerInfo>> getTickerMap() {
        return tickerMap;
    }

    /**
     * Returns null both when no map has been set and when the market key has no entry.
     */
    public ArrayList<TickerInfo> getTickers(String marketKey) {
        return tickerMap != null ? tickerMap.get(marketKey) : null;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    /**
     * Returns null for coins missing from the resource.
     */
    public String getImageName(String coinName) {
        return imageNames.get(coinName);
    }

    /*
    * 加载图片文件名称
    * */
    private void loadImageNames() {
        // The resource must be one JSON object whose values are file names without an extension;
        // ".webp" is appended to each.
        InputStream inputStream = context.getResources().openRawResource(R.raw.img);

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String json = "";
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                json += line;
            }

            bufferedReader.close();

            // A parse error is only logged; entries read before it stay in the map.
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                imageNames.put(key, value + ".webp");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putTicker(String key, TickerInfo tickerInfo) {
        // Tickers with a null or empty baseCurrency are dropped; a later ticker with the same key
        // replaces the earlier one.
        if (!TextUtils.isEmpty(tickerInfo.baseCurrency)) {
            if (key.endsWith("cny")) {
            }
            latestTickers.put(key, tickerInfo);
        }
    }

    public TickerInfo getTicker(String key) {
        return latestTickers.get(key);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Keeps tickerMap, the exchange rate and the image names; only the latest tickers and user
     * info are cleared.
     */
    public void clear() {
        latestTickers.clear();
        userInfo = null;
    }
}
