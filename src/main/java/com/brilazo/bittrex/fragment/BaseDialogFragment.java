/*
 * Keeps at most one dialog per fragment: showDialog stores the dialog and shows it, and onDestroy
 * dismisses whichever dialog was stored last. Passing null replaces the stored dialog, so an
 * earlier one is then no longer dismissed. The context field is filled in onCreate, so subclasses
 * must call super.onCreate before they use it.
 */
package com.brilazo.bittrex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

public abstract class BaseDialogFragment<T> extends Fragment {

    protected Dialog dialog;
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    protected void showDialog(Dialog dialog) {
        this.dialog = dialog;
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    protected void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    protected void showDialogWithMessageColor(Dialog dialog, int color) {
        showDialog(dialog);

        if (AlertDialog.class.isInstance(dialog)) {
            // The message view is looked up after show(), by which time the AlertDialog has built
            // its content.
            TextView tv = (TextView) dialog.getWindow().findViewById(android.R.id.message);
            tv.setTextColor(color);
        }
    }
}
