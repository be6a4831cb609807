/*
 * Flashes text by blending its color from fromColor toward toColor and back on the same
 * rise-hold-fall ramp as FlashLinearLayout, while raising the view's alpha from half to full near
 * the start. Each startFlash cancels the previous animation, and the end callback restores
 * fromColor and full opacity.
 */
package com.brilazo.bittrex.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class FlashTextView extends TextView {

    /**
     * Length of a flash in milliseconds.
     */
    final int flashDuration = 5000;
    /**
     * Added to the ramp value to give the view alpha, so alpha starts at 0.5 and reaches 1 once
     * the ramp hits 0.5.
     */
    float baseAlpha = 0.5f;
    boolean flashing = false;

    public FlashTextView(Context context) {
        super(context);
    }

    public FlashTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Cancelling restores full opacity but not the text color.
        resetAlpha();
    }

    void resetAlpha() {
        setAlpha(1f);
    }

    public void startFlash(final int fromColor, final int toColor) {
        clearAnimation();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float computeAlpha = computeAlpha(interpolatedTime);
                float alpha = baseAlpha + computeAlpha;
                // Alpha follows the ramp only while flashing. The frame where it reaches 1 clears
                // the flag, so later frames leave it at that value until the end callback sets 1.
                if (flashing) {
                    setAlpha(alpha);
                }
                if (alpha >= 1) {
                    flashing = false;
                }

                //paint color
                ArgbEvaluator evaluator = new ArgbEvaluator();
                // The ramp picks the blend: 0 gives fromColor, 1 gives toColor, and 0.5 a color
                // midway between them.
                int finalTextColor = (int) evaluator.evaluate(computeAlpha, fromColor, toColor);
                setTextColor(finalTextColor);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                flashing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setTextColor(fromColor);
                setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(flashDuration);
        startAnimation(animation);
    }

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
