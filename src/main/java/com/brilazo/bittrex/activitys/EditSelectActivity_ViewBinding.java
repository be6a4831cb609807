/*
 * Connects EditSelectActivity to its layout. It looks up the recycler view, both buttons and the
 * error view by id and stores them in the activity's fields. Clicks on the all and delete buttons
 * are routed to selectAll and delete. unbind undoes all of this, nulling the fields and removing
 * the click listeners, and it may run only once.
 */
package com.brilazo.bittrex.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.view.ErrorView;

public class EditSelectActivity_ViewBinding implements Unbinder {
  private EditSelectActivity target;

  /**
   * Kept so unbind can still remove the listener after the activity field is cleared.
   */
  private View btnAllView;

  private View btnDeleteView;

  @UiThread
  public EditSelectActivity_ViewBinding(final EditSelectActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception if the layout lacks the id, naming the field in
    // the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_all, "field 'mBtnAll' and method 'selectAll'");
    target.mBtnAll = Utils.castView(view, R.id.btn_all, "field 'mBtnAll'", Button.class);
    btnAllView = view;
    // Debounced listener, so a quick burst of taps runs selectAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDelete' and method 'delete'");
    target.mDelete = Utils.castView(view, R.id.btn_delete, "field 'mDelete'", Button.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditSelectActivity target = this.target;
    // A second unbind throws, since the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnAll = null;
    target.mDelete = null;
    target.mErrorView = null;

    btnAllView.setOnClickListener(null);
    btnAllView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
