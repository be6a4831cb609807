/*
 * Thin wrappers over two private SharedPreferences files: one holds the cookie string that
 * HttpManager sends with each request, the other a float rate.
 */
package com.brilazo.bittrex.support;

import android.content.Context;

public class PreferenceUtils {
    public static String getCookies(Context context) {
        return context.getSharedPreferences("_cookies", Context.MODE_PRIVATE).getString("_set_cookie", "");
    }
    public static void saveCookies(Context context, String cookies) {
        // apply writes to disk in the background, but the next read sees the new value at once.
        context.getSharedPreferences("_cookies", Context.MODE_PRIVATE).edit().putString("_set_cookie", cookies).apply();
    }
    public static void saveExchangeRate(Context context, float rate) {
        context.getSharedPreferences("_huilv", Context.MODE_PRIVATE).edit().putFloat("_number", rate).apply();
    }
    public static float loadExchangeRate(Context context) {
        return context.getSharedPreferences("_huilv", Context.MODE_PRIVATE).getFloat("_number", 6.5897f);
    }
}
