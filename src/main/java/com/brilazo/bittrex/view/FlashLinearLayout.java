/*
 * Flashes a color over the layout's whole area, behind its children, for five seconds. startFlash
 * cancels any running flash, sets the color and runs a bare Animation whose frames set the
 * overlay's alpha from computeAlpha and request a redraw. The animation listener turns drawing on
 * at the start, and off with zero alpha at the end. dispatchDraw paints the overlay only while the
 * flashing flag is set, using bounds that onSizeChanged keeps equal to the view size.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class FlashLinearLayout extends LinearLayout {

    ColorDrawable flashDrawable;
    boolean flashing = false;
    int flashDuration = 5000;

    public FlashLinearLayout(Context context) {
        super(context);
        initDrawable();
    }

    public FlashLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public FlashLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Guards against a size change arriving before the drawable exists.
        if (flashDrawable == null) {
            flashDrawable = new ColorDrawable();
        }
        flashDrawable.setBounds(0, 0, w, h);
    }

    void initDrawable() {
        flashDrawable = new ColorDrawable();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The flash is drawn after the background and before the children.
        if (flashing) {
            flashDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        flashing = false;
        // Zeroing the alpha and redrawing removes any overlay left by a cancelled flash.
        flashDrawable.setAlpha(0);
        postInvalidate();
    }

    public void startFlash(int color) {
        clearAnimation();
        flashDrawable.setColor(color);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Scales the ramp from 0..1 to an alpha of 0..255; a ramp of 0.5 gives 127 after
                // truncation.
                flashDrawable.setAlpha((int)(computeAlpha(interpolatedTime) * 255));
                postInvalidate();
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                flashing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flashing = false;
                flashDrawable.setAlpha(0);
                postInvalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(flashDuration);
        startAnimation(animation);
    }

    /**
     * Rises linearly over the first tenth of interpolated time, holds at 1, then falls over the
     * last tenth. For example, 0.05 gives x = 0.5 and returns 0.5; 0.5 returns 1; 0.95 gives x =
     * 9.5 and returns 0.5.
     */
    float computeAlpha(float interpolatedTime) {
        float x = 10 * interpolatedTime;
        if (x <= 1) {
            return x;
        } else if (x >= 10 - 1) {
            return 10 - x;
        }
        return 1;
    }
}
