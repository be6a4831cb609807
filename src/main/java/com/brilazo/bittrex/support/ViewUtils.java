/*
 * Static view helpers: loading a picture drawable into an ImageView, building spans that set pixel
 * text size and color, and animating a FrameLayout child's top margin by rewriting its
 * LayoutParams each frame.
 */
package com.brilazo.bittrex.support;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilazo.bittrex.picture.PictureDrawables;

public class ViewUtils {

    public static void showImage(ImageView imageView, int resId, int color, int size) {
        // The same size is passed for width and height.
        PictureDrawables.loadInto(imageView.getContext(), imageView, resId, Color.BLACK, color, size, size);
    }

    /**
     * text must be non-empty, since both spans cover index 0 to 1; textSize is in pixels.
     */
    public static CharSequence styleFirstChar(Context contet, String text, int textSize, int colorId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(contet, colorId));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
        builder.setSpan(foregroundColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EXCLUSIVE_INCLUSIVE lets the size span grow over text inserted right after the first
        // character, while the color span does not.
        builder.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * spanStyle is applied to both spans, for example Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public static CharSequence styleText(Context contet, String text, int textSize, int colorId, int spanStyle) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(contet, colorId));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
        builder.setSpan(foregroundColorSpan, 0, text.length(), spanStyle);
        builder.setSpan(sizeSpan, 0, text.length(), spanStyle);
        return builder;
    }

    public static CharSequence sizeText(Context contet, String text, int textSize, int spanStyle) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
        builder.setSpan(sizeSpan, 0, text.length(), spanStyle);
        return builder;
    }

    /**
     * Does nothing when the margin already equals the target; params must be the view's own
     * LayoutParams, since the animation edits it and calls requestLayout.
     */
    public static void animateTopMargin(final View widget, final FrameLayout.LayoutParams params, final int topMarginFrom, final int topMarginTo, final boolean downScroll, int duration) {
        if (params.topMargin != topMarginTo) {
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    if (!downScroll) {
                        // The frame at time 0 leaves the margin untouched.
                        if (interpolatedTime == 0) {

                        } else {
                            // Example: from 100 to 20 at time 0.25 gives 100 - 80 * 0.25 = 80;
                            // both branches interpolate the same way and differ only in setting
                            // gravity.
                            float range = topMarginFrom - topMarginTo;

                            // Snapping to the target at time 1 avoids float rounding in the last
                            // frame.
                            float value = interpolatedTime == 1 ? topMarginTo : topMarginFrom - range * interpolatedTime;
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            // The cast truncates toward zero.
                            params.topMargin = (int) value;

                            widget.requestLayout();
                        }
                    } else {
                        if (interpolatedTime == 0) {

                        } else {
                            float range = topMarginTo - topMarginFrom;

                            // Example: from 20 to 100 at time 0.5 gives 80 * 0.5 + 20 = 60.
                            float value = interpolatedTime == 1 ? topMarginTo : range * interpolatedTime + topMarginFrom;
                            params.topMargin = (int) value;
                            widget.requestLayout();
                        }
                    }
                }
            };
            // Duration is in milliseconds.
            animation.setDuration(duration);
            widget.startAnimation(animation);
        }
    }

}
