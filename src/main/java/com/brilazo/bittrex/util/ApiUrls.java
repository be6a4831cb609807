/*
 * Holds URL templates for market data, order books, account pages and exchange rates, plus a check
 * for network availability. The fields are public, static and non-final, so any code can reassign
 * them. Templates with %s placeholders are filled by callers through String.format.
 * isNetworkAvailable reads ConnectivityManager and does not depend on the URL fields.
 */
package com.brilazo.bittrex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class ApiUrls {

    /**
     * The single placeholder is put straight after the yunbi prefix in the symbol parameter, and
     * step is fixed at 86400.
     */
    public static String sosobtcKlineUrl = "https://plugin.sosobtc.com/widgetembed/data/period?symbol=yunbi%s&step=86400";
    public static String yunbiStartUrl = "http://start.service.example/start.asp?start=%s";

    /**
     * There are three placeholders in order: market name, tick interval and the value for the "_"
     * query parameter.
     */
    public static String bittrexTicksUrl = "https://bittrex.com/Api/v2.0/pub/market/GetTicks?marketName=%s&tickInterval=%s&_=%s";

    public static String bittrexMarketSummariesUrl = "https://bittrex.com/api/v1.1/public/getmarketsummaries?_=%s";
    public static String tickersUrl = "http://tickers.service.example/tickers.json";
    public static String sosobtcDepthUrl = "https://plugin.sosobtc.com/widgetembed/data/depth?symbol=yunbi%s";

    public static String yunbiSignInUrl ="https://yunbi.com/signin";
    public static String yunbiSignOutUrl= "https://yunbi.com/signout";

    public static String yunbiHomeUrl = "https://yunbi.com/";
    public static String blankPageUrl = "about:blank";

    public static String yunbiAccountsUrl = "https://yunbi.com/accounts";
    public static String yunbiOrdersUrl ="https://yunbi.com/history/orders";
    public static String yunbiEthcnyMarketUrl = "https://yunbi.com/markets/ethcny";
    /**
     * The %s becomes the market path segment, whereas the asks URL below has its market fixed in
     * the path.
     */
    public static String yunbiOrderBidsUrl = "https://yunbi.com/markets/%s/order_bids";

    public static String yunbiAsksUrl = "https://yunbi.com/markets/ethcny/order_asks";
    public static String exchangeRateUrl = "http://qq.ip138.com/xml/huilv_zhl.asp";
    public static String bittrexOrderBookUrl = "https://bittrex.com/api/v1.1/public/getorderbook?market=%s&type=both";

    public static  String webviewProxyTag = "WebviewProxy";

    /**
     * Returns false for a null context or when no network is found. Returns true as soon as any
     * network reports isAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // On API 23 and later every known network is checked, so a usable network counts even
            // when it is not the active one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks != null) {
                    for (Network network : networks) {
                        // getNetworkInfo gives null for a network that went away meanwhile.
                        NetworkInfo info = connectivityManager.getNetworkInfo(network);
                        if (info != null && info.isAvailable()) {
                            return true;
                        }
                    }
                }
            } else {
                // Before API 23 only the active network is consulted, and a null active network
                // falls through to false.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            }
        }
        return false;
    }
}
