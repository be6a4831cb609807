/*
 * Binds the four text views of one order book row into ViewHold, which shows a buy level's price
 * and volume beside the sell level at the same depth index; unbind nulls them again.
 */
package com.brilazo.bittrex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;

public class DetailAdapter$ViewHold_ViewBinding implements Unbinder {
  private DetailAdapter.ViewHold target;

  @UiThread
  public DetailAdapter$ViewHold_ViewBinding(DetailAdapter.ViewHold target, View source) {
    this.target = target;

    // All four lookups are required, so a row layout lacking one of these ids fails as soon as the
    // row's holder is created.
    target.buyPriceView = Utils.findRequiredViewAsType(source, R.id.tv_buy_price, "field 'buyPriceView'", TextView.class);
    target.buyCountView = Utils.findRequiredViewAsType(source, R.id.tv_buy_count, "field 'buyCountView'", TextView.class);
    target.sellCoutView = Utils.findRequiredViewAsType(source, R.id.tv_sell_cout, "field 'sellCoutView'", TextView.class);
    target.sellPriceView = Utils.findRequiredViewAsType(source, R.id.tv_sell_price, "field 'sellPriceView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailAdapter.ViewHold target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buyPriceView = null;
    target.buyCountView = null;
    target.sellCoutView = null;
    target.sellPriceView = null;
  }
}
