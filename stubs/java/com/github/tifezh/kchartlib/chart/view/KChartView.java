/*
 * Draws its adapter's closes scaled between their lowest and highest values into the area above
 * one text line, and redraws whenever the adapter notifies its observer. The GestureDetector
 * detects a long press and sets longPressing. From then on, each move selects the nearest candle
 * again and calls the selected listener only when the index changes. Lifting the finger or
 * cancelling clears the selection and then calls the cancel listener.
 */
package com.github.tifezh.kchartlib.chart.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.tifezh.kchartlib.chart.Entity.KChartAdapter;
import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;
import com.github.tifezh.kchartlib.chart.formatter.DateFormatter;
import com.github.tifezh.kchartlib.chart.impl.IKChartView;
import com.github.tifezh.kchartlib.chart.impl.OnCancelLongPress;

import java.util.Date;

/**
 * Stand-in for the K-line chart library's chart view, which is a renderer: this one draws the
 * grid and the closes of its adapter's candles as one line with the first and last dates, and on
 * a long press reports the candle under the finger until the finger is lifted.
 */
public class KChartView extends View implements IKChartView {

    private KChartAdapter adapter;
    private DateFormatter dateFormatter;
    private boolean drawCandle;
    private boolean drawTimeLine;
    private int gridRows = 4;
    private int gridColumns = 4;
    private OnSelectedChangedListener selectedListener;
    private OnCancelLongPress cancelListener;
    private boolean longPressing;
    private int selectedIndex = -1;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#1e88e5"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        gridPaint.setColor(Color.parseColor("#e0e0e0"));
        textPaint.setColor(Color.parseColor("#757575"));
        textPaint.setTextSize(10 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressing = true;
                selectAt(e.getX());
            }
        });
    }

    public void setAdapter(KChartAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        invalidate();
    }

    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    public void setDateTimeFormatter(DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
        invalidate();
    }

    public void setDrawCandleStatus(boolean drawCandle) {
        this.drawCandle = drawCandle;
    }

    public void setDrawTimeLineStatus(boolean drawTimeLine) {
        this.drawTimeLine = drawTimeLine;
    }

    public void setGridRows(int gridRows) {
        this.gridRows = gridRows;
    }

    public void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnCancelLongPress(OnCancelLongPress listener) {
        this.cancelListener = listener;
    }

    /**
     * Ends a long press without telling the cancel listener.
     */
    public void stopLongPress() {
        longPressing = false;
        selectedIndex = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (longPressing) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (action == MotionEvent.ACTION_MOVE) {
                selectAt(event.getX());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stopLongPress();
                if (cancelListener != null) {
                    cancelListener.cancelLongPress();
                }
            }
        }
        return true;
    }

    private void selectAt(float x) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0 || getWidth() == 0) {
            return;
        }
        // The point of the line nearest to the finger.
        int index = Math.max(0, Math.min(count - 1, Math.round(x * (count - 1) / getWidth())));
        if (index != selectedIndex) {
            selectedIndex = index;
            if (selectedListener != null) {
                selectedListener.onSelectedChanged(this, adapter.getItem(index), index);
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float textHeight = textPaint.getTextSize() * 1.5f;
        float height = getHeight() - textHeight;
        for (int i = 0; i <= gridRows; i++) {
            canvas.drawLine(0, height * i / gridRows, width, height * i / gridRows, gridPaint);
        }
        for (int i = 0; i <= gridColumns; i++) {
            canvas.drawLine(width * i / gridColumns, 0, width * i / gridColumns, height, gridPaint);
        }
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        double max = adapter.getItem(0).closePrice;
        double min = max;
        for (int i = 1; i < count; i++) {
            max = Math.max(max, adapter.getItem(i).closePrice);
            min = Math.min(min, adapter.getItem(i).closePrice);
        }
        double range = max == min ? 1 : max - min;
        float step = count > 1 ? (float) width / (count - 1) : 0;
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float y = (float) (height - (adapter.getItem(i).closePrice - min) * height / range);
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        canvas.drawPath(path, linePaint);
        if (selectedIndex >= 0 && selectedIndex < count) {
            canvas.drawLine(selectedIndex * step, 0, selectedIndex * step, height, linePaint);
        }
        if (dateFormatter != null) {
            KLineEntity first = adapter.getItem(0);
            KLineEntity last = adapter.getItem(count - 1);
            String lastText = dateFormatter.format(new Date(last.time));
            canvas.drawText(dateFormatter.format(new Date(first.time)), 0, getHeight() - textPaint.descent(), textPaint);
            canvas.drawText(lastText, width - textPaint.measureText(lastText), getHeight() - textPaint.descent(), textPaint);
        }
    }
}
