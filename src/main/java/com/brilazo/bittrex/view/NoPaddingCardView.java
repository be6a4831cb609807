package com.brilazo.bittrex.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * CardView that disables corner overlap prevention and compensates its
 * shadow padding through negative margin adjustments.
 */

public class NoPaddingCardView extends CardView {

    public NoPaddingCardView(Context context) {
        super(context);
        applyCardDefaults();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCardDefaults();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCardDefaults();
    }

    /**
     * Corner overlap prevention is off; below API 21 compat padding is turned on so shadows get
     * space.
     */
    private void applyCardDefaults() {

        setPreventCornerOverlap(false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setUseCompatPadding(true);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {

        // Each margin shrinks by the shadow padding (total padding minus content padding), so the
        // card body lines up where a plain view would; only margin layout params are changed, and
        // the params object the card already holds has been shrunk before.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams && layoutParams != getLayoutParams()) {
            ((ViewGroup.MarginLayoutParams) layoutParams)
                    .bottomMargin -= (getPaddingBottom() - getContentPaddingBottom());

            ((ViewGroup.MarginLayoutParams) layoutParams)
                    .leftMargin -= (getPaddingLeft() - getContentPaddingLeft());

            ((ViewGroup.MarginLayoutParams) layoutParams)
                    .rightMargin -= (getPaddingRight() - getContentPaddingRight());

            ((ViewGroup.MarginLayoutParams) layoutParams)
                    .topMargin -= (getPaddingTop() - getContentPaddingTop());

        }
        super.setLayoutParams(layoutParams);
    }
}
