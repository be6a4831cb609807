/*
 * Sorts tickers by the first character of quoteCurrency alone. The order is ascending by char code
 * unless direction is 5, which reverses it.
 */
package com.brilazo.bittrex.sort;

import com.brilazo.bittrex.entiy.TickerInfo;

import java.util.Comparator;

public class SymbolComparator implements Comparator<TickerInfo> {
    private int direction;

    @Override
    public int compare(TickerInfo info, TickerInfo rInfo) {
        return compareSymbol(info, rInfo);
    }

    public SymbolComparator(int direction) {
        this.direction = direction;
    }

    public int compareSymbol(TickerInfo info, TickerInfo rInfo) {
        // quoteCurrency must be non-empty on both tickers, or charAt(0) throws.
        char c = info.quoteCurrency.charAt(0);
        char rInfoChar = rInfo.quoteCurrency.charAt(0);
        int result;
        // Example: 'B' against 'E' gives -3 normally and 3 with direction 5.
        if (direction == 5) {
            result = rInfoChar - c;
        } else {
            result = c - rInfoChar;
        }
        return result;
    }
}
