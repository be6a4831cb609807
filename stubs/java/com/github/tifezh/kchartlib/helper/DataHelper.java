package com.github.tifezh.kchartlib.helper;

import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Stand-in for the K-line chart library's number helpers.
 */
public class DataHelper {

    /**
     * The change from prev to last in percent: 100 to 110 gives 10.
     */
    public static double callUpAndDown(double prev, double last) {
        return (last - prev) * 100 / prev;
    }

    /**
     * Plain decimal text with up to eight decimals and no exponent: 0.00001234 stays "0.00001234".
     */
    public static String double2String(double value) {
        return new DecimalFormat("0.########").format(value);
    }

    /**
     * Volume with a unit: "1.5亿" from 1.5e8, "2.35万" from 23456, else up to two decimals.
     */
    public static String formatVolume(double volume) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (volume >= 1.0E8) {
            return format.format(volume / 1.0E8) + "亿";
        } else if (volume >= 1.0E4) {
            return format.format(volume / 1.0E4) + "万";
        }
        return format.format(volume);
    }

    /**
     * Fills the 5, 10 and 20 period moving averages of the close; where fewer candles precede, the
     * average is over those there are.
     */
    public static void calculate(List<KLineEntity> datas) {
        double sum5 = 0, sum10 = 0, sum20 = 0;
        for (int i = 0; i < datas.size(); i++) {
            KLineEntity point = datas.get(i);
            sum5 += point.closePrice;
            sum10 += point.closePrice;
            sum20 += point.closePrice;
            if (i >= 5) sum5 -= datas.get(i - 5).closePrice;
            if (i >= 10) sum10 -= datas.get(i - 10).closePrice;
            if (i >= 20) sum20 -= datas.get(i - 20).closePrice;
            point.ma5Price = sum5 / Math.min(i + 1, 5);
            point.ma10Price = sum10 / Math.min(i + 1, 10);
            point.ma20Price = sum20 / Math.min(i + 1, 20);
        }
    }
}
