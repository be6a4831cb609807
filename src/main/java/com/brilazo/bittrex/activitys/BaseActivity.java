/*
 * Base screen for the app's activities. It stores itself as the context in onCreate, and in
 * onPostCreate it colors the status bar and builds a custom toolbar with a back button, a title
 * and an optional save button. Subclasses shape that toolbar by overriding the get, use and hide
 * hooks, or by calling setActionBarLayout and setSaveButton before super.onPostCreate runs,
 * because initToolbar reads these values only once. Toolbar back taps and the hardware back key
 * both go to onBackClick. One AlertDialog at a time is kept so it can be dismissed on destroy.
 */
package com.brilazo.bittrex.activitys;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.b;
import com.brilazo.bittrex.R;
import com.brilazo.bittrex.picture.PictureDrawables;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.util.RomUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and null before then, so the hooks that use it, such as
     * getBackColor, must not run earlier.
     */
    public Context context;
    protected View customBarView;

    private TextView titleView;
    private ImageView saveIcon;
    private int iconSize;

    private boolean saveVisible = false;
    private int saveIconRes = -1;
    private int saveColor;
    private boolean translucent = false;
    private int statusBarRes = -1;
    /**
     * Stays zero until setActionBarLayout is called; any value above zero replaces both built-in
     * command layouts.
     */
    private int actionBarLayoutRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The translucent flag is added only from KitKat up to, but not including, Marshmallow,
        // and only when RomUtils.isEmui() reports true; Lollipop and later also get the primary
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            }
            if (RomUtils.isEmui() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        // This runs after the subclass's onCreate, so the content view holding R.id.toolbar
        // already exists and any setActionBarLayout or setSaveButton call made before
        // super.onPostCreate is seen.
        initToolbar();
    }

    private void initToolbar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(FormatUtils.dpToPx(context, 1));
        }
        setSupportActionBar(actionBar);
        // An explicit actionBarLayoutRes wins; otherwise the white variant is used when
        // useWhiteActionBar() is true, else the standard layout. DISPLAY_SHOW_CUSTOM then makes
        // the bar show only this custom view.
        View view = View.inflate(context, actionBarLayoutRes > 0 ? actionBarLayoutRes : (useWhiteActionBar() ? R.layout.actionbar_command_white_layout : R.layout.actionbar_command_layout), null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);
        view.findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.this.onBackClick();
            }
        });
        ImageView backIcon = (ImageView) view.findViewById(R.id.img_back);
        iconSize = FormatUtils.dpToPx(context, 24);
        int res = getBackIconRes();
        if (res == -1) {
            res = R.raw.ic_arrow_back_24px;
        }
        int backColor = getBackColor();

        // -1 is also the int value of opaque white, so a subclass that returns Color.WHITE from
        // getBackColor gets the default toolbar button color instead.
        if (backColor == -1) {
            backColor = ContextCompat.getColor(context, R.color.color_toolbar_btn);
        }
        PictureDrawables.loadInto(context, backIcon, res, Color.BLACK, backColor, iconSize, iconSize);

        titleView = (TextView) view.findViewById(R.id.tv_title);

        if (hideTitle()) {
            titleView.setVisibility(View.GONE);
        }
        // The text comes from the activity title, so a subclass must call setTitle before
        // onPostCreate for its title to appear here.
        titleView.setText(getTitle());
        customBarView = view.findViewById(R.id.lin_save);
        saveIcon = (ImageView) view.findViewById(R.id.img_save);
        // The save area is shown only when setSaveButton(true, ...) ran earlier. Otherwise it is
        // hidden and the title gets a 16dp right margin, which needs the title's parent to be a
        // RelativeLayout in every layout used here.
        if (saveVisible) {
            customBarView.setVisibility(View.VISIBLE);
            PictureDrawables.loadInto(context, saveIcon, saveIconRes, Color.BLACK, saveColor, iconSize, iconSize);
            customBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSaveClick();
                }
            });
        } else {
            customBarView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).rightMargin = FormatUtils.dpToPx(context, 16);
        }

    }

    /**
     * Must be called before onPostCreate; zero or a negative value keeps the default layout
     * choice.
     */
    public void setActionBarLayout(int res) {
        this.actionBarLayoutRes = res;
    }

    /**
     * Back button icon resource; -1 falls back to the default arrow.
     */
    public int getBackIconRes() {
        return R.raw.ic_arrow_back_24px;
    }

    public boolean useWhiteActionBar() {
        return false;
    }

    public boolean hideTitle() {
        return false;
    }

    public int getBackColor() {
        return ContextCompat.getColor(context, R.color.color_toolbar_btn);
    }

    /**
     * Only stores the values, which take effect when initToolbar runs in onPostCreate; calls made
     * after that change nothing on screen.
     */
    public void setSaveButton(boolean visibility, int iconRes, int iconColor) {
        this.saveVisible = visibility;
        this.saveIconRes = iconRes;
        this.saveColor = iconColor;
    }

    /**
     * Empty by default; it is called from the save-area listener that initToolbar installs when
     * the save button is enabled.
     */
    public void onSaveClick() {
    }

    /**
     * Closes the screen by default; both the toolbar back area and the back key route here.
     */
    public void onBackClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyCodeBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            keyCodeBack = true;
        } else {
            keyCodeBack = super.onKeyDown(keyCode, event);
        }
        return keyCodeBack;
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.a(this);
    }

    /**
     * Holds the last dialog passed to showDialog so onDestroy can dismiss it; a new call replaces
     * the reference without dismissing the earlier dialog.
     */
    protected AlertDialog dialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    protected void showDialog(AlertDialog dg) {
        this.dialog = dg;
        if (dialog != null) {
            dialog.show();
            // Tinting follows show() because AlertDialog creates its message view when first
            // shown; before that the lookup would find nothing.
            tintDialogMessage(dialog);
        }
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void tintDialogMessage(AlertDialog dialog) {
        // Expects the dialog to have a message, which the platform AlertDialog shows in
        // android.R.id.message.
        TextView messageView = (TextView) dialog.getWindow().findViewById(android.R.id.message);
        messageView.setTextColor(Color.parseColor("#666666"));
    }

}
