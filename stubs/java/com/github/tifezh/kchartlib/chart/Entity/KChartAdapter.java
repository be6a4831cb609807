package com.github.tifezh.kchartlib.chart.Entity;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the K-line chart library's adapter: the candles in time order, oldest first, so
 * getItem(getCount() - 1) is the newest. The chart view observes it.
 */
public class KChartAdapter {

    private final List<KLineEntity> datas = new ArrayList<>();
    private final DataSetObservable observable = new DataSetObservable();

    public int getCount() {
        return datas.size();
    }

    public KLineEntity getItem(int position) {
        return datas.get(position);
    }

    public boolean isEmpty() {
        return datas.isEmpty();
    }

    /**
     * Replaces all candles.
     */
    public void setData(List<KLineEntity> data) {
        datas.clear();
        datas.addAll(data);
        observable.notifyChanged();
    }

    /**
     * Adds older candles before the first one.
     */
    public void addFooterData(List<KLineEntity> data) {
        datas.addAll(0, data);
        observable.notifyChanged();
    }

    /**
     * Adds newer candles after the last one.
     */
    public void addHeaderData(List<KLineEntity> data) {
        datas.addAll(data);
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
