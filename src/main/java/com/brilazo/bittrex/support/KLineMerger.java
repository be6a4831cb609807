/*
 * Turns a chronological list of candlestick bars into coarser bars. mergeQuarterHour groups by
 * clock minute and starts a group at every bar whose minute is a multiple of 15. mergeByCount
 * closes a group after each run of count input bars; mergeEvery30 repeats that logic for 30, and
 * mergeEvery7 delegates with 7. Each output bar takes time and open from its group's first bar,
 * the lowest low and highest high, volume as the sum of bVolume, and close from its last bar. A
 * trailing partial group is still emitted.
 */
package com.brilazo.bittrex.support;

import android.util.Log;

import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;
import com.brilazo.bittrex.util.FormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class KLineMerger {

    public static List<KLineEntity> mergeQuarterHour(List<KLineEntity> originList) {
        List<KLineEntity> merged = new ArrayList<>();
        boolean first = true;
        double open = 0, close = 0, high = 0, low = 0;
        double vo = 0;
        long time = 0;
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < originList.size(); i++) {
            KLineEntity entity = originList.get(i);
            calendar.setTimeInMillis(entity.time);
            // The minute is taken in the device's default time zone.
            int minute = calendar.get(Calendar.MINUTE);

            // The first bar seeds open, low and time; its high, volume and close are picked up
            // below only if it falls off a boundary.
            if (first) {
                open = entity.openPrice;
                low = entity.minLowPrice;
                time = entity.time;
                first = false;
            }

            // Bars off a boundary extend the current group; boundary bars skip this and seed the
            // next group further down.
            if (minute % 15 != 0) {
                vo += entity.bVolume;
                if (entity.getLowPrice() < low) {
                    low = entity.getLowPrice();
                }
                if (entity.getHighPrice() > high) {
                    high = entity.getHighPrice();
                }
                close = entity.closePrice;
            }

            // Example: bars at 10:13, 10:14, 10:15 through 10:29, then 10:30 emit a 10:13 bar from
            // the first two, then a 10:15 bar covering 10:15 to 10:29 when 10:30 arrives.
            if (minute % 15 == 0 || i == originList.size() - 1) {
                KLineEntity info = new KLineEntity();
                info.date = FormatUtils.formatDateTime(time, false);
                if (i == originList.size() - 1) {
                    Log.e("TAG", "tree time:" + info.date + " close:" + close + " vo:" + vo+" time:"+entity.date);
                }

                info.openPrice = open;
                info.closePrice = close;
                info.maxHeightPrice = high;
                info.minLowPrice = low;
                info.volume = vo;
                info.closePrice = close;
                info.time = time;

                // A first bar on a boundary only starts the first group: nothing came before it.
                if (i > 0 || minute % 15 != 0) {
                    merged.add(info);
                }

                time = 0;
                open = 0;
                high = 0;
                low = 0;
                vo = 0;
                close = 0;

                // The boundary bar opens the next group with its time, open, low, high and volume;
                // close is set by the next bar off the boundary.
                time = entity.time;
                low = entity.minLowPrice;
                high = entity.getHighPrice();
                open = entity.openPrice;
                vo = entity.bVolume;

                // When the list ends on a boundary, the group just seeded has no later bars. The
                // input bar itself is then appended after its volume is set from bVolume, which
                // changes the caller's object.
                if (minute % 15 == 0 && i == originList.size() - 1) {
                    entity.volume = entity.bVolume;
                    merged.add(entity);
                    Log.e("TAG", "tree 刚好时间,只添加一个");
                }
            }
        }
        return merged;
    }

    public static List<KLineEntity> mergeEvery30(List<KLineEntity> originList) {
        List<KLineEntity> merged = new ArrayList<>();
        int count = 30;
        int index = 0;
        double open = 0, close = 0, high = 0, low = 0, vo = 0;
        long time = 0;
        for (int i = 0; i < originList.size(); i++) {
            KLineEntity entity = originList.get(i);

            // index 0 marks a new group, seeded from this bar.
            if (index == 0) {
                open = entity.openPrice;
                low = entity.getLowPrice();
                high = entity.getHighPrice();
                vo = 0;
                time = entity.time;
            }

            index++;
            vo += entity.bVolume;
            if (entity.getLowPrice() < low) {
                low = entity.getLowPrice();
            }
            if (entity.getHighPrice() > high) {
                high = entity.getHighPrice();
            }

            // Example: 65 bars give groups of 30, 30 and a trailing 5, each closing at its last
            // bar.
            if (index % count == 0 || i == originList.size() - 1) {
                index = 0;
                close = entity.closePrice;
                KLineEntity info = new KLineEntity();
                info.date = FormatUtils.formatDateTime(time, false);
                if (i == originList.size() - 1) {
                    Log.e("TAG", "tree time:" + info.date + " close:" + close + " vo:" + vo);
                }

                info.openPrice = open;
                info.closePrice = close;
                info.maxHeightPrice = high;
                info.minLowPrice = low;
                info.volume = vo;
                info.closePrice = close;
                info.time = time;

                merged.add(info);

                time = 0;
                open = 0;
                high = 0;
                low = 0;
                vo = 0;
            }
        }
        return merged;
    }

    /**
     * count must be at least 1; with 0 the modulo below throws ArithmeticException, and with 1
     * every bar is copied into a fresh entity with volume from bVolume.
     */
    public static List<KLineEntity> mergeByCount(List<KLineEntity> originList, int count) {
        List<KLineEntity> merged = new ArrayList<>();
        int index = 0;
        double open = 0, close = 0, high = 0, low = 0, vo = 0;
        long time = 0;
        for (int i = 0; i < originList.size(); i++) {
            KLineEntity entity = originList.get(i);

            if (index == 0) {
                open = entity.openPrice;
                low = entity.getLowPrice();
                high = entity.getHighPrice();
                vo = 0;
                time = entity.time;
            }

            index++;
            vo += entity.bVolume;
            if (entity.getLowPrice() < low) {
                low = entity.getLowPrice();
            }
            if (entity.getHighPrice() > high) {
                high = entity.getHighPrice();
            }

            if (index % count == 0 || i == originList.size() - 1) {
                index = 0;
                close = entity.closePrice;
                KLineEntity info = new KLineEntity();
                info.date = FormatUtils.formatDateTime(time, false);
                if (i == originList.size() - 1) {
                    Log.e("TAG", "tree time:" + info.date + " close:" + close + " vo:" + vo);
                }

                info.openPrice = open;
                info.closePrice = close;
                info.maxHeightPrice = high;
                info.minLowPrice = low;
                info.volume = vo;
                info.closePrice = close;
                info.time = time;

                merged.add(info);

                time = 0;
                open = 0;
                high = 0;
                low = 0;
                vo = 0;
            }
        }
        return merged;
    }

    public static List<KLineEntity> mergeEvery7(List<KLineEntity> originList) {
        return mergeByCount(originList, 7);
    }
}
