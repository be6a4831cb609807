package com.github.tifezh.kchartlib.chart.impl;

/**
 * Stand-in for the K-line chart library's callback: the long press on the chart has ended.
 */
public interface OnCancelLongPress {
    void cancelLongPress();
}
