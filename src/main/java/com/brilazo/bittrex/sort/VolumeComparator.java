/*
 * Sorts tickers by changePercent, descending in mode 3 and ascending for any other mode. Explicit
 * comparisons keep fractional differences from being truncated to int.
 */
package com.brilazo.bittrex.sort;

import com.brilazo.bittrex.entiy.TickerInfo;

import java.util.Comparator;

public class VolumeComparator implements Comparator<TickerInfo> {
    /**
     * Package-private rather than private, so code in this package can change the order after
     * construction.
     */
    int mode;

    @Override
    public int compare(TickerInfo info, TickerInfo rInfo) {
        return compareVolume(info, rInfo);
    }

    public VolumeComparator(int mode) {
        this.mode = mode;
    }


    /**
     * Returns 0 for the same object and for equal changePercent values.
     */
    public int compareVolume(TickerInfo info, TickerInfo rInfo) {
        int result = 0;
        if (mode == 3) {
            if (info == rInfo) {
                result = 0;
            } else if (rInfo.changePercent > info.changePercent) {
                result = 1;
            } else if (rInfo.changePercent < info.changePercent) {
                result = -1;
            }
        } else {
            if (info == rInfo) {
                result = 0;
            } else if (info.changePercent > rInfo.changePercent) {
                result = 1;
            } else if (info.changePercent < rInfo.changePercent) {
                result = -1;
            }
        }

        return result;
    }
}
