/*
 * Sorts TickerInfo objects by ascending precision: compare returns the first precision minus the
 * second, so 2 against 8 yields -6.
 */
package com.brilazo.bittrex.sort;

import com.brilazo.bittrex.entiy.TickerInfo;

import java.util.Comparator;

public class OrderComparator implements Comparator<TickerInfo> {
    @Override
    public int compare(TickerInfo info, TickerInfo rInfo) {
        return compareOrder(info, rInfo);
    }

    public int compareOrder(TickerInfo info, TickerInfo rInfo) {
        return info.precision - rInfo.precision;
    }
}
