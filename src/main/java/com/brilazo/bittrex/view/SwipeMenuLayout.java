/*
 * Lays out a content child over the full row width, with a menu child placed just past the right
 * edge. The menu is revealed by scrolling the row, keeping scrollX between 0 and the menu width.
 * Touches are intercepted only for a clear horizontal drag or for a tap on the content of an open
 * row. onTouchEvent scrolls with the finger, and on release a 200 ms Scroller animation settles
 * the row. computeScroll then drives that animation frame by frame.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row that lays out its content (first child, as wide as the row) with a menu (second child)
 * beside it on the right. A horizontal drag reveals the menu; on release the row snaps open when
 * more than half the menu shows, else shut. A touch on the content of an open row shuts it.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    private final Scroller scroller;
    private boolean swipeEnable = true;
    private boolean dragging;
    /**
     * The touch-down point, used to measure how far and which way the finger has moved.
     */
    private float downX;
    private float downY;
    /**
     * The x of the last handled move; each move scrolls by the change since then.
     */
    private float lastX;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    private int menuWidth() {
        // With no menu child the width is 0, so the clamp below keeps the row shut.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = content.getMeasuredHeight();
        if (getChildCount() > 1) {
            // The menu picks its own width and is forced to the content's height.
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        getChildAt(0).layout(0, 0, width, height);
        if (getChildCount() > 1) {
            // The menu starts off-screen at x = width; scrolling right by scrollX slides it into
            // view.
            getChildAt(1).layout(width, 0, width + menuWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Stops any settle animation where it is, so the new gesture starts from the
                // current scroll.
                scroller.abortAnimation();
                // On an open row a touch on the content only shuts it.
                return isOpen() && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // The drag must pass the touch slop and be more sideways than vertical. For
                // example, 20 px across and 30 px down is left to the parent.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Keeps a scrolling parent such as a list from taking the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here only the slop is checked, because this path runs when no child took the
                // touch-down.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left increases the scroll. For example, scrollX 50, lastX
                    // 300 and x 280 give 70, which is then clamped to the range 0 to menuWidth.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a menu 200 wide, releasing a drag at scrollX 120 (more than 100) opens the
                // row to 200, and at 90 shuts it. A touch with no drag always shuts it.
                smoothScrollTo(dragging && getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                dragging = false;
                return true;
        }
        return true;
    }

    private void smoothScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for another frame until the Scroller reports that it has finished.
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row leaving the list (recycled or deleted) comes back shut.
        scroller.abortAnimation();
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
