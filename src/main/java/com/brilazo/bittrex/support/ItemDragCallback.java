/*
 * Drives drag-to-reorder and swipe handling for an ItemTouchHelper: positions from moves and
 * swipes go to ItemActionListener, which must change the adapter's data itself. While an item is
 * selected, its background is swapped for light gray. clearView puts the captured background back,
 * resets alpha, and then tells the DragStateListener when one is set. The captured background
 * lives in fields shared across selections, so each selection must end in clearView before the
 * next one can capture.
 */
package com.brilazo.bittrex.support;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    private ItemActionListener actionListener;

    /**
     * Set only when the selected view had a background drawable; originalColor is used instead
     * when it had none.
     */
    private Drawable originalBackground = null;
    private int originalColor = -1;

    private DragStateListener stateListener;

    public ItemDragCallback(ItemActionListener listener) {
        actionListener = listener;
    }

    /**
     * false means a drag starts only when code calls ItemTouchHelper.startDrag, for example from a
     * handle.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Grids drag in all four directions and other layouts only up and down; the swipe argument is
     * 0, so no swipe direction is enabled for any item.
     */
    @Override
    public int getMovementFlags(final RecyclerView recyclerView,
                                final RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }


    @Override
    public boolean onMove(final RecyclerView recyclerView,
                          final RecyclerView.ViewHolder viewHolder,
                          final RecyclerView.ViewHolder target) {
        // ItemTouchHelper only animates the view, so the listener has to move the data and notify
        // the adapter for the new order to hold.
        final int fromPos = viewHolder.getAdapterPosition();
        final int toPos = target.getAdapterPosition();
        // move item in `fromPos` to `toPos` in adapter.
        actionListener.onItemMoved(fromPos, toPos);
        return true;// true if moved, false otherwise
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder,
                         final int direction) {
        // The position can be RecyclerView.NO_POSITION if the adapter changed meanwhile; it is
        // passed on unchecked.
        int position = viewHolder.getAdapterPosition();
        actionListener.onItemSwiped(position);
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        // Example: on a 400-pixel-wide view, dX of -100 gives alpha 0.75, reaching 0 at a
        // full-width swipe; translation is set here instead of by the base class.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder,
                                  final int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Each selected item's own background is captured, and clearView restores it and
            // forgets it. -1 in originalColor means no color has been captured.
            if (originalBackground == null && originalColor == -1) {
                final Drawable originalBackground = viewHolder.itemView.getBackground();
                if (originalBackground == null) {
                    // Transparent stands in for no background, so clearView can replace the gray
                    // drawable with a plain transparent color.
                    originalColor = Color.TRANSPARENT;
                } else {
                    this.originalBackground = originalBackground;
                }
            }

            // A new drawable, as setBackgroundColor would recolour the captured one in place.
            viewHolder.itemView.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(final RecyclerView recyclerView,
                          final RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The base clearView resets translation but not alpha, so the fade from onChildDraw is
        // undone here.
        viewHolder.itemView.setAlpha(1.0f);
        if (originalBackground != null) {
            viewHolder.itemView.setBackgroundDrawable(originalBackground);
        }
        if (originalColor != -1) {
            viewHolder.itemView.setBackgroundColor(originalColor);
        }
        originalBackground = null;
        originalColor = -1;
        if (stateListener != null) {
            stateListener.onDragCleared();
        }
    }

    /**
     * Implemented by whoever owns the adapter's data; both methods receive adapter positions.
     */
    public static interface ItemActionListener {
        /**
         * move item position in adapter.
         */
        void onItemMoved(int fromPos, int toPos);

        void onItemSwiped(int postion);

    }

    public static interface DragStateListener {
        void onDragCleared();
    }

}
