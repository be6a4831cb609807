/*
 * Sizes a RecyclerView from its items when it is not measured EXACTLY on both axes. Each item view
 * is taken from the recycler and measured with its margins, the padding and the decoration insets.
 * The item sizes are added up along the scroll axis, and the first item's cross-axis size sets the
 * other dimension. The measuredSizes buffer is shared by onMeasure, initMeasuredSize, measureChild
 * and setOrientation, and setOrientation clears it so that it is seeded again. When the
 * RecyclerView itself was passed in and its mode is OVER_SCROLL_IF_CONTENT_SCROLLS, overscroll is
 * turned off whenever the content fits.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Static, so after one failed reflection attempt no instance tries again.
     */
    private static boolean reflectionEnabled = true;
    /**
     * Looked up on first use and then shared by every instance.
     */
    private static Field insetsDirtyField = null;

    /**
     * Holds the [width, height] of the last measured item. If a position is not measured, its
     * previous values are added again.
     */
    private final int[] measuredSizes = new int[2];

    private final RecyclerView recyclerView;

    /**
     * Seeds the scroll-axis slot of measuredSizes before any item has been measured, so positions
     * that are never measured still count this many pixels.
     */
    private int defaultSize = 100;

    /**
     * When true, no item is measured and each position adds whatever measuredSizes already holds.
     */
    private boolean skipChildMeasure;

    private int overScrollMode = ViewCompat.OVER_SCROLL_ALWAYS;

    private final Rect decorInsets = new Rect();

    /**
     * recyclerView stays null here, so onMeasure never changes the overscroll mode.
     */
    public MyLinearLayoutManager(Context context) {
        super(context);
        recyclerView = null;
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        recyclerView = null;
    }

    /**
     * Captures the view's overscroll mode at construction. Later changes to the view are not seen.
     */
    public MyLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    public MyLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    /**
     * A spec with size 0 and mode UNSPECIFIED, which lets a child take its natural size along that
     * axis.
     */
    public static int unspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onMeasure(final RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        // True for both AT_MOST and EXACTLY. These flags make the loop stop early and clamp the
        // result.
        final boolean wrapWidth = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean wrapHeight = heightMode != View.MeasureSpec.UNSPECIFIED;

        final boolean exactWidth = widthMode == View.MeasureSpec.EXACTLY;
        final boolean exactHeight = heightMode == View.MeasureSpec.EXACTLY;

        // The scroll axis gets this unbounded spec, and the cross axis gets the parent's raw size
        // value.
        int childWidthSpec = unspecifiedSpec();

        // Only when both axes are EXACTLY does the method fall through to the superclass.
        if (!exactWidth || !exactHeight) {

            final boolean vertical = getOrientation() == LinearLayoutManager.VERTICAL;

            initMeasuredSize(widthSize, heightSize, vertical);

            int measuredWidth = 0, measuredHeight = 0;

            // Empties the recycler's scrap views before the items are fetched one by one.
            recycler.clear();

            int stateItemCount = state.getItemCount();
            // Positions at or beyond the state's count are passed to skipItem, so they repeat the
            // last measured size.
            int adapterItemCount = getItemCount();

            for (int i = 0; i < adapterItemCount; i++) {

                if (vertical) {

                    if (!skipChildMeasure) {
                        if (i < stateItemCount) {
                            measureChild(recycler, i, widthSize, childWidthSpec, measuredSizes);
                        } else {
                            skipItem(i);
                        }
                    }

                    // For example, three 48px items with AT_MOST 120 give 48, then 96, then 144 ≥
                    // 120, and the loop breaks. The total is clamped to 120 below.
                    measuredHeight += (measuredSizes[1]);
                    if (i == 0) {
                        measuredWidth = measuredSizes[0];
                    }

                    if (wrapHeight && (measuredHeight >= heightSize)) {
                        break;
                    }

                } else {

                    if (!skipChildMeasure) {
                        if (i < stateItemCount) {
                            measureChild(recycler, i, childWidthSpec, heightSize, measuredSizes);
                        } else {
                            skipItem(i);
                        }
                    }

                    measuredWidth += measuredSizes[0];
                    if (i == 0) {
                        measuredHeight = measuredSizes[1];
                    }

                    if (wrapWidth && (measuredWidth >= widthSize)) {
                        break;
                    }
                }
            }

            // An EXACTLY axis keeps the spec size. Otherwise the padding is added to the summed
            // item sizes, which already include margins and decorations.
            measuredWidth = exactWidth ? widthSize : measuredWidth + getPaddingLeft() + getPaddingRight();
            measuredHeight = exactHeight ? heightSize : measuredHeight + getPaddingTop() + getPaddingBottom();

            if (wrapWidth) measuredWidth = Math.min(measuredWidth, widthSize);
            if (wrapHeight) measuredHeight = Math.min(measuredHeight, heightSize);

            setMeasuredDimension(measuredWidth, measuredHeight);

            if ((recyclerView != null) && (overScrollMode == ViewCompat.OVER_SCROLL_IF_CONTENT_SCROLLS)) {

                // An unbounded axis counts as fitting. A clamped axis fits only if it is strictly
                // below the limit, so 144 clamped to 120 does not fit and overscroll stays ALWAYS.
                boolean contentFits = vertical ? ((!wrapHeight) || (measuredHeight < heightSize)) :
                        ((!wrapWidth) || (measuredWidth < widthSize));

                ViewCompat.setOverScrollMode(recyclerView, contentFits
                        ? ViewCompat.OVER_SCROLL_NEVER
                        : ViewCompat.OVER_SCROLL_ALWAYS
                );
            }

        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    /**
     * Does nothing, so skipped positions contribute the previous measuredSizes.
     */
    private void skipItem(int position) {

    }

    private void initMeasuredSize(int widthSize, int heightSize, boolean vertical) {
        // Seeds only while both slots are zero. Once any item has been measured, the buffer keeps
        // the last sizes until setOrientation clears it.
        if ((measuredSizes[0] == 0) && (measuredSizes[1] == 0)) {
            if (vertical) {
                measuredSizes[0] = widthSize;
                measuredSizes[1] = defaultSize;
            } else {
                measuredSizes[0] = defaultSize;
                measuredSizes[1] = heightSize;
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // LinearLayoutManager's constructor can call this method before this class's field
        // initializers have run, and then measuredSizes is still null.
        if ((measuredSizes != null) && (getOrientation() != orientation)) {
            measuredSizes[0] = 0;
            measuredSizes[1] = 0;
        }

        super.setOrientation(orientation);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {

        View view;

        try {
            // Throws for a position the adapter cannot supply. Returning early leaves dimensions
            // holding the previous item's sizes.
            view = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

        int widthUsed = getPaddingLeft() + getPaddingRight();
        int heightUsed = getPaddingTop() + getPaddingBottom();

        widthUsed += lp.leftMargin + lp.rightMargin;
        heightUsed += lp.topMargin + lp.bottomMargin;

        // Marking the insets dirty makes the next call recompute the decoration offsets instead of
        // returning cached ones.
        markInsetsDirty(lp);

        // Stores the child's decoration insets in its layout params, where the get…Decoration
        // getters below read them.
        calculateItemDecorationsForChild(view, decorInsets);

        widthUsed += getRightDecorationWidth(view) + getLeftDecorationWidth(view);
        heightUsed += getTopDecorationHeight(view) + getBottomDecorationHeight(view);

        // getChildMeasureSpec gives the child an unbounded spec on the axis the manager can
        // scroll.
        view.measure(getChildMeasureSpec(widthSpec, widthUsed, lp.width, canScrollHorizontally()),
                getChildMeasureSpec(heightSpec, heightUsed, lp.height, canScrollVertically()));

        // The decorated sizes already include the decoration insets, and the margins are added on
        // top.
        dimensions[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        dimensions[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin;

        // Dirties the insets again so the real layout pass recomputes them rather than reusing the
        // values from this measuring pass.
        markInsetsDirty(lp);

        // Returns the view to the pool so that the layout pass can reuse it.
        recycler.recycleView(view);
    }

    // Forces RecyclerView to recompute the decoration insets of the child via reflection.
    private static void markInsetsDirty(RecyclerView.LayoutParams layoutParams) {
        // If the field is missing or inaccessible, reflection is switched off for good, and
        // decoration insets may then come from the cache.
        if (reflectionEnabled) {
            try {
                if (insetsDirtyField == null) {
                    // Looks up the private field by name in the support library's LayoutParams.
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }
                insetsDirtyField.set(layoutParams, true);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                disableReflection();
            }
        }
    }

    private static void disableReflection() {
        reflectionEnabled = false;
    }
}
