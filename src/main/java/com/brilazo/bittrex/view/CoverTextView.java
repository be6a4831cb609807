/*
 * Behaves as a plain TextView: all three constructors pass through to the superclass and then call
 * an empty initialize hook, and the setText override only forwards its arguments.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class CoverTextView extends TextView {

    public CoverTextView(Context context) {
        super(context);
        initialize(context);
    }

    public CoverTextView(Context context , @Nullable  AttributeSet attrs){
        super(context , attrs);
        initialize(context);
    }

    public CoverTextView(Context context , @Nullable  AttributeSet attrs , int defaultStyle){
        super(context , attrs , defaultStyle);
        initialize(context);
    }

    /**
     * Empty hook run at the end of each constructor.
     */
    void initialize(Context context){
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
