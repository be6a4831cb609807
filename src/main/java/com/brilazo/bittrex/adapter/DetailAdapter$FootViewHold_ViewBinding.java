/*
 * Binds the order book footer's container and loading indicator into FootViewHold, whose
 * setLoadingState resizes the container and shows or hides the indicator; unbind clears both.
 */
package com.brilazo.bittrex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;

public class DetailAdapter$FootViewHold_ViewBinding implements Unbinder {
  private DetailAdapter.FootViewHold target;

  @UiThread
  public DetailAdapter$FootViewHold_ViewBinding(DetailAdapter.FootViewHold target, View source) {
    this.target = target;

    // The container is bound as a RelativeLayout because setLoadingState changes its layout params
    // height.
    target.contentView = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'contentView'", RelativeLayout.class);
    target.loadingBar = Utils.findRequiredView(source, R.id.pr_loading, "field 'loadingBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailAdapter.FootViewHold target = this.target;
    // Target is cleared first, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.loadingBar = null;
  }
}
