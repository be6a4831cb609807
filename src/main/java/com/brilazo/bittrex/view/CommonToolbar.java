package com.brilazo.bittrex.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.brilazo.bittrex.util.FormatUtils;

public class CommonToolbar extends Toolbar {

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyStatusBarPadding();
    }

    /**
     * Only on API 19 and 20 is the bar made taller and padded by the status bar height, so it sits
     * below the status bar.
     */
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = FormatUtils.getStatusBarHeight(getContext());
            // Requires layout params to be present, which is why this waits for attachment; only
            // a fixed height grows, and only on the first attach, before the padding is set.
            if (getLayoutParams().height > 0 && getPaddingTop() != statusBarHeight) {
                getLayoutParams().height += statusBarHeight;
            }
            setPadding(0, statusBarHeight, 0, 0);
        }
    }
}
