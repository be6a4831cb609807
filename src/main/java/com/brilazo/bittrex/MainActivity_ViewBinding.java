/*
 * Assigns MainActivity's bottom navigation bar from the bottom_bar view found in the given root
 * view, and clears that field again on unbind.
 */
package com.brilazo.bittrex;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.bittrex.view.navigation.CustomBottomNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity activity;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.activity = target;
    // Throws if bottom_bar is missing or is not a CustomBottomNavigationView, with a message
    // naming the field.
    target.mBottomNavigationBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field \'mBottomNavigationBar\'", CustomBottomNavigationView.class);
  }

  public void unbind() {
    MainActivity target = this.activity;
    // The first unbind clears the activity reference, so a second call throws.
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.activity = null;
      target.mBottomNavigationBar = null;
    }
  }
}
