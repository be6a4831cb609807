/*
 * Icon-only tab for the bottom navigation bar. The constructor inflates its layout into this
 * FrameLayout and keeps the ImageView, and setItemData sets the picture. The bar gets the view
 * through getView and reads getBgColor when it places the tab and animates its background.
 */
package com.brilazo.bittrex.view.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PointerIconCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.util.FormatUtils;

public class BottomNavigationImageItem extends FrameLayout implements NavigationTab {

    private boolean shiftingMode;
    private int itemPosition = -1;
    private ImageView iconView;
    private int iconSize;
    private int topMargin;
    private int textSizeDelta;
    private float selectedScale;
    private float unselectedScale;
    private int bgColor;
    private boolean visibleFlag = true;

    public BottomNavigationImageItem(Context context) {
        super(context);

        // Selected scale is active size over normal size and unselected scale is its reciprocal;
        // e.g. 12 px and 14 px give 14/12 ≈ 1.17 and 12/14 ≈ 0.86, with a delta of -2.
        Resources r = getResources();
        float textSize = r.getDimensionPixelSize(R.dimen.design_bottom_navigation_text_size);
        float activeTextSize = r.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_text_size);
        topMargin = r.getDimensionPixelSize(R.dimen.design_bottom_navigation_margin);
        textSizeDelta = (int) (textSize - activeTextSize);
        selectedScale = activeTextSize * 1.0f / textSize;
        unselectedScale = textSize * 1.0f / activeTextSize;

        // Attaching to this view (true) makes the layout's views our own children, which the
        // findViewById below relies on.
        LayoutInflater.from(context).inflate(R.layout.tab_bottom_image_navigation_layout, this, true);

        setBackgroundResource(R.drawable.bg_nativgation_item);

        iconView = (ImageView) findViewById(R.id.icon);
        iconSize = FormatUtils.dpToPx(context, 24.0f);
    }

    public void setItemData(int drawableResId) {
        // Uses Resources.getDrawable without a theme; the new drawable replaces any icon set
        // before.
        iconView.setImageDrawable((getResources().getDrawable(drawableResId)));
    }

    public void setItemPosition(int position) {
        this.itemPosition = position;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setShiftingMode(boolean enable) {
        this.shiftingMode = enable;
    }


    /**
     * The bar reads this as the colour to show when this tab is selected with background changing
     * on; it stays 0 if never set.
     */
    public void setBgColor(int bgColor){
        this.bgColor=bgColor;
    }

    @Override
    public int getBgColor(){
        return bgColor;
    }

    @Override
    public void setChecked(boolean checked) {
        //这里的选中状态，指的是当前Item的点击选中状态
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling also enables the icon so its drawable states follow, and shows the hand pointer
        // for mouse users; disabling resets the pointer to the default.
        iconView.setEnabled(enabled);
        if (enabled) {
            ViewCompat.setPointerIcon(this,
                    PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND));
        } else {
            ViewCompat.setPointerIcon(this, null);
        }
    }


    /*
     * Sets the item background from a drawable resource; 0 clears it.
     * */
    public void setItemBackground(int background) {
        Drawable backgroundDrawable = background == 0 ?
                null : ContextCompat.getDrawable(getContext(), background);
        ViewCompat.setBackground(this, backgroundDrawable);
    }

    @Override
    public View getView() {
        return this;
    }


}
