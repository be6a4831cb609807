package com.github.tifezh.kchartlib.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the K-line chart library's shared date formats: the exchange's time stamps with and
 * without a fraction of a second, and the display format.
 */
public class DateUtil {

    public static SimpleDateFormat greenimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    public static SimpleDateFormat greenimeFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
