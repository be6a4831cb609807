/*
 * A RelativeLayout whose background is a rounded-rectangle StateListDrawable built from the
 * RoundView attributes when the view is inflated. The constructor reads the colours and the corner
 * radius, then builds the background once. Later changes to the fields do not rebuild it.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brilazo.bittrex.R;

public class RoundView extends RelativeLayout {

    /**
     * The constructor overwrites this in every case.
     */
    int fillColor = Color.parseColor("#DFDFE0");
    int pressedColor = 0;
    int disabledColor = 0;

    float cornerRadius = 0;

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        // A missing fill gives red.
        fillColor = a.getColor(R.styleable.RoundView_round_fillColor, Color.RED);
        // A radius of 0, the default, draws sharp corners on every state.
        cornerRadius = a.getDimension(R.styleable.RoundView_round_cornerRadius, 0);
        pressedColor = a.getColor(R.styleable.RoundView_round_pressedColor, 0);
        // A zero result leaves out the disabled state, so a disabled layout keeps the normal fill.
        disabledColor = a.getColor(R.styleable.RoundView_round_disabledColor, 0);
        a.recycle();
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

    /**
     * States are matched in the order they are added, so disabled takes precedence over pressed.
     */
    private Drawable createBackground() {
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
            // The minus sign means "not enabled".
            background.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }

        if (pressedColor != 0) {
            GradientDrawable pressed = new GradientDrawable();
            pressed.setColor(pressedColor);
            pressed.setShape(GradientDrawable.RECTANGLE);
            pressed.setCornerRadius(cornerRadius);
            background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }

        // This catch-all must be added last, or it would hide the earlier states.
        background.addState(new int[]{}, normal);
        return background;
    }
}
