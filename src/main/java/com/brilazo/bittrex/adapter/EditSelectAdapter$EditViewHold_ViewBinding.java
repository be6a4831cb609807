/*
 * Connects one row of the edit list to its views. It looks up the checkbox area, checkbox, coin
 * icon, name and the to-top and drag icons by id into the holder's fields. Clicks on the checkbox
 * area call changeStatus with that area, whose tag holds the row's ticker; clicks on the to-top
 * icon call up2Top, and touches on the drag icon call doDrag. unbind nulls the fields, removes the
 * three listeners and throws if called twice.
 */
package com.brilazo.bittrex.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;

public class EditSelectAdapter$EditViewHold_ViewBinding implements Unbinder {
  private EditSelectAdapter.EditViewHold target;

  /**
   * These three views keep their listeners reachable so unbind can detach them after the holder's
   * fields are cleared.
   */
  private View checkboxLayoutView;

  private View topView;

  private View dragView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public EditSelectAdapter$EditViewHold_ViewBinding(final EditSelectAdapter.EditViewHold target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_checkbox, "field 'mLlCheckbox' and method 'changeStatus'");
    target.mLlCheckbox = Utils.castView(view, R.id.ll_checkbox, "field 'mLlCheckbox'", LinearLayout.class);
    checkboxLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked checkbox area, so changeStatus reads the ticker from that view's tag.
        target.changeStatus(p0);
      }
    });
    // The checkbox itself gets no listener here; taps are handled by the surrounding layout.
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.mIvCoin = Utils.findRequiredViewAsType(source, R.id.iv_coin_ic, "field 'mIvCoin'", ImageView.class);
    target.mTvCoin = Utils.findRequiredViewAsType(source, R.id.tv_coin_name, "field 'mTvCoin'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_top, "field 'mIvTop' and method 'up2Top'");
    target.mIvTop = Utils.castView(view, R.id.iv_top, "field 'mIvTop'", ImageView.class);
    topView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.up2Top();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_drag, "field 'mIvDrag' and method 'doDrag'");
    target.mIvDrag = Utils.castView(view, R.id.iv_drag, "field 'mIvDrag'", ImageView.class);
    dragView = view;
    // A touch listener rather than a click, so a drag starts as soon as the handle is pressed;
    // doDrag returns true, consuming every touch event on the handle.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.doDrag();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditSelectAdapter.EditViewHold target = this.target;
    // Clearing twice is refused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlCheckbox = null;
    target.mCheckBox = null;
    target.mIvCoin = null;
    target.mTvCoin = null;
    target.mIvTop = null;
    target.mIvDrag = null;

    checkboxLayoutView.setOnClickListener(null);
    checkboxLayoutView = null;
    topView.setOnClickListener(null);
    topView = null;
    dragView.setOnTouchListener(null);
    dragView = null;
  }
}
