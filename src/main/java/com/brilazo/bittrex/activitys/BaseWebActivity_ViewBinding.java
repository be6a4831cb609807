/*
 * ButterKnife binding for BaseWebActivity. The constructor looks up the frame container in the
 * source view and stores it on the target. unbind clears that field and the target once; a repeat
 * call returns early.
 */
package com.brilazo.bittrex.activitys;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;

public class BaseWebActivity_ViewBinding implements Unbinder {
    private BaseWebActivity target;

    @UiThread
    public BaseWebActivity_ViewBinding(BaseWebActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not a FrameLayout,
        // naming the field in its message.
        target.mFramenContetnt = Utils.findRequiredViewAsType(source, R.id.frame_web_content, "field 'mFramenContetnt'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        BaseWebActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;
        target.mFramenContetnt = null;
    }

}
