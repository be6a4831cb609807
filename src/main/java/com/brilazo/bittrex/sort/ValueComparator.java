/*
 * Sorts tickers by last price, ascending in mode 2 and descending for any other mode; comparing
 * with < and > keeps double prices from being cut to int.
 */
package com.brilazo.bittrex.sort;

import com.brilazo.bittrex.entiy.TickerInfo;

import java.util.Comparator;

public class ValueComparator implements Comparator<TickerInfo> {
    private int mode;

    @Override
    public int compare(TickerInfo info, TickerInfo rInfo) {
        return compareValue(info, rInfo);
    }

    public ValueComparator(int mode) {
        this.mode = mode;
    }

    /**
     * Returns 0 for equal prices; with mode 2 a higher last sorts after a lower one, otherwise
     * before.
     */
    public int compareValue(TickerInfo info, TickerInfo rInfo) {
        // Stays 0 when neither test holds, which also covers a NaN price.
        int result = 0;
        if (mode == 2) {
            if (info.last > rInfo.last) {
                result = 1;
            } else if (info.last < rInfo.last) {
                result = -1;
            }
        } else {
            // Example: 3.0 against 5.0 returns 1, so the 5.0 ticker sorts first.
            if (info.last < rInfo.last) {
                result = 1;
            } else if (info.last > rInfo.last) {
                result = -1;
            }
        }
        return result;
    }
}
