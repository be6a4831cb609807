/*
 * Reserves space below each row and fills it with a rectangle of one colour. The last row is left
 * out unless setDrawLastDivider(true) is called. The colour and pixel height come from the
 * Builder; unset values stay 0, which means a transparent colour and no space.
 */
package com.brilazo.bittrex.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given colour and size (pixels) below each row; below the last row only when
 * setDrawLastDivider(true).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private boolean drawLastDivider;

    private DividerDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
    }

    public void setDrawLastDivider(boolean drawLastDivider) {
        this.drawLastDivider = drawLastDivider;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has position -1, which is below the limit, so it keeps its divider.
        // For example, with 5 items only position 4 gets none.
        return drawLastDivider || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset makes room under the row, and onDraw paints into exactly that space.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The line starts below the row's bottom margin, so it does not draw over the
                // margin.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(left, top, right, top + size, paint);
            }
        }
    }

    public static class Builder {
        private int color;
        private int size;

        public Builder(Context context) {
        }

        /**
         * A light grey line one pixel high.
         */
        public Builder withDefaults() {
            // Sets both values, so chained color() or size() calls after this one override them.
            color = Color.LTGRAY;
            size = 1;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }
}
