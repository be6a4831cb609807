/*
 * Looks up the ratio row's PercentView and writes it into ChangeHeadHolder when ButterKnife.bind
 * runs in that holder's constructor, and clears it again on unbind.
 */
package com.brilazo.bittrex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.view.PercentView;

public class DetailAdapter$ChangeHeadHolder_ViewBinding implements Unbinder {
  private DetailAdapter.ChangeHeadHolder target;

  @UiThread
  public DetailAdapter$ChangeHeadHolder_ViewBinding(DetailAdapter.ChangeHeadHolder target,
      View source) {
    this.target = target;

    target.percentView = Utils.findRequiredViewAsType(source, R.id.percent_view, "field 'percentView'", PercentView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailAdapter.ChangeHeadHolder target = this.target;
    // Target is nulled before its field is cleared, so a second unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.percentView = null;
  }
}
