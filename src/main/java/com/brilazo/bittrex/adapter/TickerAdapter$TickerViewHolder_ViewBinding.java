/*
 * Connects a TickerAdapter.TickerViewHolder to the views of its row layout, filling each field by
 * view id and type, and routes clicks on the delete button to the holder's onDelete. The
 * constructor does all lookups at once, and unbind later nulls those fields and removes the click
 * listener. The target is cleared on unbind, so a second unbind call throws.
 */
package com.brilazo.bittrex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.view.FlashLinearLayout;
import com.brilazo.bittrex.view.FlashTextView;
import com.brilazo.bittrex.view.SwipeMenuLayout;

public class TickerAdapter$TickerViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect that it already ran.
   */
  private TickerAdapter.TickerViewHolder target;

  /**
   * The delete button is kept apart from the holder field so unbind can still remove its listener
   * after the field is nulled.
   */
  private View deleteButton;

  @UiThread
  public TickerAdapter$TickerViewHolder_ViewBinding(final TickerAdapter.TickerViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup must find a view of the given class under source; the quoted text is the field
    // named in the error when that fails.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'rootLayout'", SwipeMenuLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentLayout'", FlashLinearLayout.class);
    target.coinLogoView = Utils.findRequiredViewAsType(source, R.id.img_coin_logo, "field 'coinLogoView'", ImageView.class);
    target.coinPriceView = Utils.findRequiredViewAsType(source, R.id.tv_coin_price, "field 'coinPriceView'", FlashTextView.class);
    target.rmbPriceView = Utils.findRequiredViewAsType(source, R.id.tv_rmb_price, "field 'rmbPriceView'", TextView.class);
    target.upAndDownView = Utils.findRequiredViewAsType(source, R.id.tv_coin_up_and_down, "field 'upAndDownView'", FlashTextView.class);
    target.coinNameView = Utils.findRequiredViewAsType(source, R.id.tv_coin_name, "field 'coinNameView'", FlashTextView.class);
    // The delete view is fetched once, cast for the btnDelete field, and kept as the click source.
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onDelete'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", ImageView.class);
    deleteButton = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onDelete once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TickerAdapter.TickerViewHolder target = this.target;
    // Unbinding twice fails here rather than silently touching a holder that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.contentLayout = null;
    target.coinLogoView = null;
    target.coinPriceView = null;
    target.rmbPriceView = null;
    target.upAndDownView = null;
    target.coinNameView = null;
    target.btnDelete = null;

    // Detaches the click handler so the view no longer holds a reference back to the holder.
    deleteButton.setOnClickListener(null);
    deleteButton = null;
  }
}
