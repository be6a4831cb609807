/*
 * Draws a horizontal bar split at buyPercent, with green on the left and red on the right. The buy
 * and sell percentages are labelled at each end. setBuyPercent updates the fraction and asks for a
 * redraw. onDraw paints the whole bar red and then draws green inside a clip whose width is
 * proportional to the fraction. Both labels come from the same rounded buy value.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.util.FormatUtils;

public class PercentView extends View {

    /**
     * A fraction of the width: 0.25 paints a quarter of the bar green and shows 25%.
     */
    private float buyPercent;

    /**
     * Given in dp and converted to pixels in the constructor.
     */
    private int textPadding = 16; // dp;

    private boolean wasEmpty = false;

    private Paint textPaint;
    private Paint redPaint;
    private Paint greenPaint;

    private RectF leftRect;
    private RectF rightRect;

    /**
     * The screen width from the display metrics, not the view's own width. The right label is
     * placed against this width.
     */
    int viewWidth;

    public PercentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(FormatUtils.spToPx(context, 13.0F));
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);

        greenPaint = new Paint();
        greenPaint.setAntiAlias(true);
        greenPaint.setColor(ContextCompat.getColor(context, R.color.color_percent_green));

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(ContextCompat.getColor(context, R.color.color_percent_red));

        leftRect = new RectF();
        rightRect = new RectF();

        textPadding = FormatUtils.dpToPx(context, this.textPadding);
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setBuyPercent(float buyPercent) {

        // Captures whether the previous value was zero, before the field is overwritten.
        this.wasEmpty = this.buyPercent == 0f;

        // Setting the same value again skips the redraw.
        if (this.buyPercent != buyPercent) {

            float cx = viewWidth * buyPercent;

            leftRect.set(0, 0, cx, getHeight());
            rightRect.set(cx, 0, viewWidth, getHeight());

            this.buyPercent = buyPercent;

            postInvalidate();

            // A layout is requested only when the bar moves away from zero.
            if (wasEmpty) {
                requestLayout();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With a width of 400 and buyPercent 0.25, red covers 0–400 and the clipped green covers
        // 0–100.
        canvas.drawColor(getResources().getColor(R.color.color_percent_red));
        canvas.save();
        canvas.clipRect(0, 0, getWidth() * buyPercent, getHeight());
        canvas.drawColor(getResources().getColor(R.color.color_percent_green));
        canvas.restore();

        drawPercentText(canvas);
    }

    private void drawPercentText(Canvas canvas) {

        // The value is rounded by formatFixed2 and parsed back to a float, so the sell label is
        // 100 minus the shown buy value.
        float buyPercent = Float.valueOf(FormatUtils.formatFixed2(this.buyPercent * 100));
        float sellPercent = 100 - buyPercent;

        String leftPercentString = String.valueOf(buyPercent) + "%";
        String rightPercentString = FormatUtils.formatFixed2(sellPercent) + "%";

        // Centres the text baseline vertically. With a font top of −12 and bottom of 3 it gives
        // 7.5 − 3 + height/2.
        float cY = ((textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2)
                - textPaint.getFontMetrics().bottom + (getHeight() / 2);

        float textWidth = textPaint.measureText(rightPercentString);
        // Right-aligns the sell label so that it ends textPadding before viewWidth.
        float leftRightStartX = viewWidth - (textWidth + textPadding);

        canvas.drawText(leftPercentString, textPadding, cY, textPaint);
        canvas.drawText(rightPercentString, leftRightStartX, cY, textPaint);
    }
}
