package com.github.tifezh.kchartlib.chart.Entity;

/**
 * Stand-in for the K-line chart library's candle: one period's open, high, low, close and volume.
 */
public class KLineEntity {

    public long time;
    public String date;
    public double openPrice;
    public double maxHeightPrice;
    public double minLowPrice;
    public double closePrice;
    public double volume;
    public double bVolume;

    /**
     * Moving averages of the close, filled by DataHelper.calculate.
     */
    public double ma5Price;
    public double ma10Price;
    public double ma20Price;

    public String getDatetime() {
        return date;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public double getClosePrice() {
        return closePrice;
    }

    public double getHighPrice() {
        return maxHeightPrice;
    }

    public double getLowPrice() {
        return minLowPrice;
    }

    /**
     * Copies the candle values of from into to, so a candle already shown takes the newer figures
     * of the same period.
     */
    public static void update(KLineEntity from, KLineEntity to) {
        to.date = from.date;
        to.openPrice = from.openPrice;
        to.maxHeightPrice = from.maxHeightPrice;
        to.minLowPrice = from.minLowPrice;
        to.closePrice = from.closePrice;
        to.volume = from.volume;
        to.bVolume = from.bVolume;
        to.ma5Price = from.ma5Price;
        to.ma10Price = from.ma10Price;
        to.ma20Price = from.ma20Price;
    }
}
