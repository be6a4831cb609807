package com.github.tifezh.kchartlib.chart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the K-line chart library's axis date formatter: 1 gives hours and minutes, 2 the
 * day and time, any other type the date.
 */
public class DateFormatter {

    private final SimpleDateFormat format;

    public DateFormatter(int type) {
        String pattern = type == 1 ? "HH:mm" : type == 2 ? "MM-dd HH:mm" : "yyyy-MM-dd";
        format = new SimpleDateFormat(pattern, Locale.US);
    }

    public String format(Date date) {
        return format.format(date);
    }
}
