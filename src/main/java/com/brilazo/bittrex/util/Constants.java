/*
 * Holds shared formatting patterns, a browser user-agent string, JSON message templates for the
 * corehub hub, and the refresh delay stored in preferences. exchangeStateRequested is a public
 * mutable flag that any caller can read or set.
 */
package com.brilazo.bittrex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Constants {

    public static String userAgent = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, " + "like Gecko) Chrome/58.0.3029.110 Safari/537.36";
    public static boolean exchangeStateRequested=false;

    public static String zeroPricePattern = "0.00";
    /**
     * Gives at least two decimals and up to eight, so 0.123456789 formats as "0.12345679".
     */
    public static String pricePattern = "0.00######";


    public static String selfChoiceKey = "self_choice";

    public static String updateExchangeStateMethod = "updateExchangeState";
    public static String queryExchangeStateMessage = "{\"H\":\"corehub\",\"M\":\"QueryExchangeState\",\"A\":[\"%s\"],\"I\":1}";
    public static String subscribeExchangeDeltasMessage = "{\"H\":\"corehub\"," +
            "\"M\":\"SubscribeToExchangeDeltas\"," +
            "\"A\":[\"%s\"]," +
            "\"I\":0" +
            "}";

    /**
     * Reads "refresh_delayed" from the "config_setting" preferences, which is 5000 when the key
     * has never been written.
     */
    public static int getRefreshDelay(Context context){
        SharedPreferences sp = context.getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        return sp.getInt("refresh_delayed", 5000);
    }
}
