/*
 * Connects a MarketListFragment to its layout. The constructor looks up each of the eight views by
 * id inside source and stores it in the matching field of target, and unbind later sets those same
 * fields back to null. The fragment reads these fields between binding and unbinding, so the
 * constructor must run on the inflated view before any of them is used.
 */
package com.brilazo.bittrex.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.view.ErrorView;

public class MarketListFragment_ViewBinding implements Unbinder {
  private MarketListFragment target;

  @UiThread
  public MarketListFragment_ViewBinding(MarketListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so a layout change shows up here rather than later.
    target.mCoinNameView = Utils.findRequiredViewAsType(source, R.id.tv_coin_type, "field 'mCoinNameView'", TextView.class);
    target.mCoinPriceView = Utils.findRequiredViewAsType(source, R.id.tv_coin_price, "field 'mCoinPriceView'", TextView.class);
    target.mCoinUpAndDowView = Utils.findRequiredViewAsType(source, R.id.tv_coin_up_and_down, "field 'mCoinUpAndDowView'", TextView.class);
    target.mSortNameImageView = Utils.findRequiredViewAsType(source, R.id.img_sort_type_name, "field 'mSortNameImageView'", ImageView.class);
    target.mSortPriceImageView = Utils.findRequiredViewAsType(source, R.id.img_sort_type_price, "field 'mSortPriceImageView'", ImageView.class);
    target.mSortUpAndDownImageView = Utils.findRequiredViewAsType(source, R.id.img_sort_type_up_and_down, "field 'mSortUpAndDownImageView'", ImageView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    MarketListFragment target = this.target;
    // Clearing target first makes unbind work only once: a second call finds null and throws
    // instead of touching a released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoinNameView = null;
    target.mCoinPriceView = null;
    target.mCoinUpAndDowView = null;
    target.mSortNameImageView = null;
    target.mSortPriceImageView = null;
    target.mSortUpAndDownImageView = null;
    target.mListView = null;
    target.mErrorView = null;
  }
}
