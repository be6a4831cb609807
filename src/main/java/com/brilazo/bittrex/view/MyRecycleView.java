/*
 * A RecyclerView that attaches a snap helper to itself on construction. For scrolling that
 * settles, the helper picks a target item and scrolls it so that its start edge lines up with the
 * list's start padding. For LinearLayoutManagers the target comes from the first visible item by
 * custom rules. For other layout managers the choice is left to LinearSnapHelper.
 * OrientationHelpers are created lazily and cached.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyRecycleView extends RecyclerView {

    private int pendingPosition = 0;

    private boolean snapEnabled = true;

    private boolean snapping = false;

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        attachSnapHelper();
    }

    private void attachSnapHelper() {
        ItemSnapHelper snapHelper = new ItemSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    /**
     * Inner class, so it can use RecyclerView's NO_POSITION without qualifying it.
     */
    class ItemSnapHelper extends LinearSnapHelper{

        /**
         * Created for the first layout manager passed in and reused on every later call.
         */
        private OrientationHelper horizontalHelper;

        private OrientationHelper verticalHelper;

        @Nullable
        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            int[] out = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                // The scroll needed is the view's decorated start minus the start after padding. A
                // view starting at 130px with 16px padding gives 114.
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
            } else {
                // An axis the manager cannot scroll gets a distance of 0.
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
            } else {
                out[1] = 0;
            }
            return out;
        }

        private int distanceToStart(View targetView, OrientationHelper helper){
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }

        @Nullable
        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            if (layoutManager instanceof LinearLayoutManager) {
                if (layoutManager.canScrollHorizontally()) {
                    return findSnapViewFor(layoutManager, getHorizontalHelper(layoutManager));
                } else {
                    return findSnapViewFor(layoutManager, getVerticalHelper(layoutManager));
                }
            } else {
                return super.findSnapView(layoutManager);
            }
        }

        private View findSnapViewFor(RecyclerView.LayoutManager layoutManager, OrientationHelper helper){

            View snapView = null;

            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;

                int firstVisibleChild = llm.findFirstVisibleItemPosition();

                // True when the last adapter item is fully shown. In that case the first visible
                // item is kept as the target.
                boolean lastItem = llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;

                if (firstVisibleChild == NO_POSITION) {
                    snapView = null;
                } else {

                    snapView = layoutManager.findViewByPosition(firstVisibleChild);

                    // The first visible item is replaced if it is not position 0, or if less than
                    // half of it remains on screen. For example, item 0 that is 100px tall with
                    // its end at 40 satisfies 40 < 50.
                    if (!lastItem && (firstVisibleChild != 0
                            || helper.getDecoratedEnd(snapView) < helper.getDecoratedMeasurement(snapView) / 2
                            || helper.getDecoratedEnd(snapView) <= 0)){

                        if (firstVisibleChild == 0){
                            // From position 0 the target jumps to position 2. findViewByPosition
                            // returns null if that item is not laid out.
                            snapView = layoutManager.findViewByPosition(firstVisibleChild + 2);
                        } else if (firstVisibleChild != 2) {
                            if (llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1){
                                snapView = null;
                            } else {
                                // Otherwise the target is the next item after the partly hidden
                                // first one.
                                snapView = layoutManager.findViewByPosition(firstVisibleChild + 1);
                            }
                        }
                    }
                }

            } else {
                snapView = super.findSnapView(layoutManager);
            }

            return snapView;
        }

        @NonNull
        private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            if (horizontalHelper == null) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return horizontalHelper;
        }

        private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
            if (verticalHelper == null) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return verticalHelper;
        }

    }


}
