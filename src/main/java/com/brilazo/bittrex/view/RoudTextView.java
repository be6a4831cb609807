/*
 * A centred text view whose background is a rounded-rectangle StateListDrawable built once from
 * the RoundView styleable attributes. The constructor reads the fill, pressed and disabled colours
 * and the corner radius, then builds the background. Pressed and disabled states are added only
 * when their colours are non-zero.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.brilazo.bittrex.R;

public class RoudTextView extends AppCompatTextView {

    /**
     * Always replaced in the constructor, either by the attribute value or by red.
     */
    int fillColor = Color.parseColor("#DFDFE0");
    int pressedColor = 0;
    int disabledColor = 0;

    float cornerRadius = 0;

    public RoudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        // Fill defaults to red when not set.
        fillColor = a.getColor(R.styleable.RoundView_round_fillColor, Color.RED);
        // A dimension in pixels. The default of 0 gives square corners.
        cornerRadius = a.getDimension(R.styleable.RoundView_round_cornerRadius, 0);
        // The value 0 means no pressed state. A fully transparent colour therefore cannot be used.
        pressedColor = a.getColor(R.styleable.RoundView_round_pressedColor, 0);
        disabledColor = a.getColor(R.styleable.RoundView_round_disabledColor, 0);
        // The TypedArray is returned to the pool once all attributes have been read.
        a.recycle();
        setGravity(Gravity.CENTER);
        applyBackground();
    }

    private void applyBackground() {
        Drawable background = createBackground();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    private Drawable createBackground() {
        // A StateListDrawable uses the first state set that matches. The disabled state is added
        // before the pressed one and wins when both apply, and the empty set must come last.
        StateListDrawable background = new StateListDrawable();
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(fillColor);
        normal.setCornerRadius(cornerRadius);
        normal.setShape(GradientDrawable.RECTANGLE);

        if (disabledColor != 0) {
            GradientDrawable disabled = new GradientDrawable();
            disabled.setColor(disabledColor);
            disabled.setShape(GradientDrawable.RECTANGLE);
            disabled.setCornerRadius(cornerRadius);
            // A negated attribute matches when the view is not enabled.
            background.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }

        if (pressedColor != 0) {
            GradientDrawable pressed = new GradientDrawable();
            pressed.setColor(pressedColor);
            pressed.setShape(GradientDrawable.RECTANGLE);
            pressed.setCornerRadius(cornerRadius);
            background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }

        // An empty state set matches any state, so it acts as the fallback.
        background.addState(new int[]{}, normal);
        return background;
    }
}
