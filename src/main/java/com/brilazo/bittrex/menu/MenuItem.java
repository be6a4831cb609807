/*
 * Holds the data for one PopupMenu row: a title, an icon given either as a resource or as a
 * Drawable depending on drawableMode, colors, text size, enabled state and a click listener.
 */
package com.brilazo.bittrex.menu;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem {

    private String title;
    /**
     * PopupMenu treats zero values as unset: an iconRes of 0 hides the icon, a textColor of 0 uses
     * the menu's color, and a textSize of 0 keeps the layout's size.
     */
    private int iconRes;
    private Drawable icon;
    private int iconSize;
    public int iconColor;
    private int textColor;
    private float textSize;
    private boolean enabled = true;
    private View.OnClickListener clickListener;
    private boolean drawableMode;

    public MenuItem(String title) {
        this.title = title;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public float getTextSize() {
        return textSize;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconSize() {
        return iconSize;
    }

    public boolean isDrawableMode() {
        return drawableMode;
    }

    public Drawable getIconDrawable() {
        return icon;
    }

    public int getIconColor() {
        return iconColor;
    }

}
