package com.github.tifezh.kchartlib.utils;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the K-line chart library's shared date formats: the exchange's time stamps with and
 * without a fraction of a second, and the display format. They are shared by the app's threads,
 * so each parse and format holds the format's lock.
 */
public class DateUtil {

    public static SimpleDateFormat greenimeFormat = new SharedFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static SimpleDateFormat greenimeFormat2 = new SharedFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static SimpleDateFormat longTimeFormat = new SharedFormat("yyyy-MM-dd HH:mm:ss");

    static class SharedFormat extends SimpleDateFormat {
        SharedFormat(String pattern) {
            super(pattern, Locale.US);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    }
}
