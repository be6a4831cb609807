package com.brilazo.bittrex.sort;

import com.brilazo.bittrex.entiy.TickerInfo;

import java.util.Comparator;

public class OrderComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        TickerInfo info = (TickerInfo) lhs;
        TickerInfo rInfo = (TickerInfo) rhs;

        return compareOrder(info, rInfo);
    }

    /**
     * Orders tickers by precision, ascending, using the plain int difference; the result is
     * negative, zero or positive like any Comparator.
     */
    public int compareOrder(TickerInfo info, TickerInfo rInfo) {
        int result = info.precision - rInfo.precision;
        return result;
    }
}
