package com.github.tifezh.kchartlib.chart.impl;

/**
 * Stand-in for the K-line chart library's chart interface.
 */
public interface IKChartView {

    /**
     * Told which candle is under the finger while the chart is long-pressed.
     */
    interface OnSelectedChangedListener {
        void onSelectedChanged(IKChartView view, Object point, int index);
    }
}
