/*
 * Stateless helpers that turn numbers, times and screen units into display values and read device
 * details. Number formatting builds a new DecimalFormat or SimpleDateFormat on each call, so the
 * default locale and time zone apply. formatWan and formatCount pick a unit first and then pass
 * the scaled value to formatShort. removeDuplicateTickers uses StringUtils.emptyToNull, so tickers
 * with an empty key and tickers with a null key count as one key.
 */
package com.brilazo.bittrex.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.brilazo.bittrex.entiy.TickerInfo;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FormatUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, so 10dp at density 2.625 gives
     * 26.75, which becomes 26.
     */
    public static int dpToPx(Context c, float dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * If the package lookup throws, the result falls back to "v1.0".
     */
    public static String getVersionName(Context context) {
        String version;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = "v" + pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "v1.0";
        }
        return version;
    }

    public static String formatWan(double f) {
        // The test is strictly greater than 10000, so 10000 stays "10000" while 25000 becomes
        // "2.5万".
        return f > 10000.0d ? formatShort(f / 10000.0d) + "万" : formatShort(f);
    }

    public static String formatCount(double f) {
        // Checks run from largest to smallest. 2.5e7 gives "2.5千万", 25000 gives "2.5万", 0.00001
        // gives "0.00001" through toPlainString, and 5.678 gives "5.68".
        return f > 1.0E7d ? formatShort(f / 1.0E7d) + "千万" : f > 10000.0d ? formatShort(f / 10000.0d) + "万" : f < 1 ? toPlainString(f) : formatShort(f);
    }

    public static String formatPrice(double f) {
        return new DecimalFormat(f < 1.0d ? Constants.pricePattern : Constants.zeroPricePattern).format(f);
    }

    public static String toPlainString(double number) {
        // Going through String.valueOf gives BigDecimal the shortest decimal form, so 0.1 gives
        // "0.1" rather than its full binary expansion.
        BigDecimal num = new BigDecimal(String.valueOf(number));
        return num.toPlainString();
    }

    /**
     * Truncates toward zero instead of rounding. 1.23456 with decimals 3 gives "1.234", 5.0 gives
     * "5", and any decimals of 0 or less give the int cast of v.
     */
    public static String formatDecimals(double v, int decimals) {
        String str;
        try {
            String pattern = "#.";
            if (decimals > 0) {
                for (int i = 0; i < decimals; i++) {
                    pattern += "#";
                }

                if (v % 1 == 0) {
                    str = String.valueOf((int) v);
                } else {
                    // Plain digits, so values like 1.0E-5 split into true decimals ("0.00001").
                    String numberStr = toPlainString(v);
                    if (numberStr.contains(".")) {
                        // With a plain string such as "1.23456", parts becomes "1" and "23456",
                        // and count is capped at the fraction length so substring stays in range.
                        String[] parts = numberStr.split("\\.");
                        if (parts.length == 2) {

                            String head = parts[0];
                            int length = parts[1].length();
                            int count = decimals;

                            if (count > length) {
                                count = length;
                            }
                            // truncate instead of rounding
                            String decimalsParts = parts[1].substring(0, count);
                            numberStr = head + "." + decimalsParts;

                            v = Double.valueOf(numberStr);
                            str = head + "." + decimalsParts;
                            return str;
                        }
                    }

                    str = new DecimalFormat(pattern).format(v);
                }

            } else {
                str = String.valueOf((int) v);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the result is the int cast, so the fraction is dropped.
            str = String.valueOf((int) v);
        }

        return str;
    }


    public static String formatDateTime(long timeInMillis, boolean second) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // When second is true the value is taken as epoch seconds and scaled to milliseconds.
        timeInMillis = second ? timeInMillis * 1000 : timeInMillis;
        return formatter.format(new Date(timeInMillis));
    }

    public static String formatTime(long timeInMillis, boolean second) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        timeInMillis = second ? timeInMillis * 1000 : timeInMillis;
        return formatter.format(new Date(timeInMillis));
    }


    public static String formatShort(double f) {
        return new DecimalFormat("0.##").format(f);
    }

    public static String formatFixed2(double f) {
        return new DecimalFormat("0.00").format(f);
    }

    public static String formatPercent(double f) {
        // Values of 1000 or more keep one decimal and smaller ones keep up to two. 3.456 gives
        // "+3.46%", 1234.56 gives "+1234.6%", 0 gives "0.0%", and negatives keep only their own
        // minus sign.
        DecimalFormat format = new DecimalFormat(f >= 1000 ? "0.0" : "0.0#");
        boolean positive = f > 0;
        String value = format.format(f) + "%";
        if (positive) {
            return "+" + value;
        } else {
            return value;
        }
    }

    public static String formatFixed4(double f) {
        return new DecimalFormat("0.0000").format(f);
    }


    /**
     * Reads the platform's internal status_bar_height dimension by reflection, and returns 0 if
     * any step throws.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Builds a new list holding the same element references, so the elements themselves are
     * shared.
     */
    public static <T> List<T> copyList(List<T> list){
        List<T> res = new ArrayList<>();
        res.addAll(list);
        return res;
    }

    /**
     * The first ticker for each key is kept and order is preserved. Each input ticker's empty
     * marketKey is overwritten with null, so every ticker without a key after the first is
     * dropped.
     */
    public static List<TickerInfo> removeDuplicateTickers(List<TickerInfo> tickerInfoList){
        List<TickerInfo> res = new ArrayList<>();
        if(tickerInfoList==null||tickerInfoList.isEmpty()){
            return res;
        }
        Set<String> namesSet = new HashSet<>();
        for(TickerInfo tickerInfo:tickerInfoList){
            tickerInfo.marketKey = StringUtils.emptyToNull(tickerInfo.marketKey);
            if(namesSet.add(tickerInfo.marketKey)){
                res.add(tickerInfo);
            }
        }
        return res;
    }

    static String[] unsupportedModels = {
            "Le X620", "MX5"
    };





}
