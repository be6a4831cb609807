/*
 * Icon-and-label tab for the bottom navigation bar whose look is driven by setChecked. setItemData
 * only stores the icon resource, the two tint colours and the label. setChecked then positions the
 * icon, scales or hides the label according to shifting mode, and loads the icon tinted for the
 * state, so setItemData must come before the first setChecked. The first setChecked call jumps
 * straight to the target layout, while later calls animate the icon margin and label scale over
 * animDuration.
 */
package com.brilazo.bittrex.view.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PointerIconCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.support.ViewUtils;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.picture.PictureDrawables;

public class BottomNavigationItem extends FrameLayout implements NavigationTab {

    private static final int ACTIVE_ANIMATION_DURATION_MS = 200;

    /**
     * False until the first setChecked finishes; while false there is no earlier layout to animate
     * from, so positions and scales are set directly.
     */
    private boolean checkedOnce;

    private ImageView iconView;
    private TextView labelView;
    private boolean shiftingMode;
    private int animDuration = ACTIVE_ANIMATION_DURATION_MS;
    /**
     * Values from FormatUtils.dpToPx for 6 and 2; a checked non-shifting icon sits at
     * activeTopMargin minus labelOffset, e.g. 18 − 6 = 12 px, leaving room for the label.
     */
    private int activeTopMargin;
    private int labelOffset;
    private float activeScale;
    /**
     * Ratio of the two text sizes; e.g. unselect 12 px and select 14 px give 12/14 ≈ 0.86, the
     * scale an unchecked label is drawn at, while a checked label returns to 1.
     */
    private float inactiveScale;
    private boolean animateLabel = true;
    private int itemPosition = -1;
    private int iconRes;
    private int selectedColor;
    private int unselectedColor;
    private int bgColor; //作为其中一个Item的设置背景颜色
    /**
     * Used as the loaded icon's width and height, and as the pivot width while the label has not
     * been laid out.
     */
    private int iconSize;

    public BottomNavigationItem(Context context) {
        super(context);
        Resources r = getResources();
        float textUnselectSize = r.getDimensionPixelSize(R.dimen.text_unselect_size);
        float textSelectSize = r.getDimensionPixelSize(R.dimen.text_select_size);
        activeTopMargin = FormatUtils.dpToPx(getContext(), 6.0f);
        labelOffset = FormatUtils.dpToPx(getContext(), 2.0f);
        activeScale = textSelectSize * 1.0f / textUnselectSize;
        inactiveScale = textUnselectSize * 1.0f / textSelectSize;
        // Attaching to this view (true) makes the inflated views children of this tab, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.tab_bottom_navigation_layout, this, true);
        setBackgroundResource(R.drawable.bg_nativgation_item);
        iconView = (ImageView) findViewById(R.id.icon);
        labelView = (TextView) findViewById(R.id.tv_lable);
        iconSize = FormatUtils.dpToPx(context, 24.0f);

    }

    /**
     * Sets the raw SVG icon, which setChecked tints in the selected or unselected colour, and the
     * label.
     */
    public void setItemData(int iconRes, CharSequence label, int selectedColor, int unselectedColor) {
        // Only stored here; nothing is drawn until setChecked loads the icon in the matching
        // colour.
        this.iconRes = iconRes;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        labelView.setText(label);
    }

    public void setTextColor(ColorStateList textColor) {
        labelView.setTextColor(textColor);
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


    public void setBgColor(int bgColor){
        this.bgColor=bgColor;
    }

    @Override
    public int getBgColor(){
        return bgColor;
    }

    @Override
    public void setChecked(boolean checked) {
        // Before the first layout the label width is 0, so iconSize stands in to keep the pivot
        // off the left edge; e.g. width 0 and iconSize 72 give pivotX 36. Pivoting at the
        // horizontal centre and the baseline keeps a scaled label centred and on its text line.
        int width= labelView.getWidth()==0?iconSize:labelView.getWidth();
        ViewCompat.setPivotX(labelView, width/2);
        ViewCompat.setPivotY(labelView, labelView.getBaseline());

        // In shifting mode only the checked tab shows its label.
        if (shiftingMode) {
            // Shifting mode jumps without animation: a checked icon moves to the top at
            // activeTopMargin with its label at full size, while an unchecked icon is centred with
            // its label hidden and halved.
            if (checked) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconView.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                params.topMargin = activeTopMargin;
                iconView.setLayoutParams(params);
                labelView.setVisibility(View.VISIBLE);
                ViewCompat.setScaleX(labelView, 1f);
                ViewCompat.setScaleY(labelView, 1f);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.topMargin = activeTopMargin;
                iconView.setLayoutParams(params);
                labelView.setVisibility(View.INVISIBLE);
                ViewCompat.setScaleX(labelView, 0.5f);
                ViewCompat.setScaleY(labelView, 0.5f);
            }
            labelView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        } else if (animateLabel) {
            // Non-shifting mode keeps every label visible; a checked tab lifts its icon by
            // labelOffset and grows the label to 1, and an unchecked one drops the icon back and
            // shrinks the label to inactiveScale.
            if (checked) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconView.getLayoutParams();
                if (!checkedOnce) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    params.topMargin = activeTopMargin - labelOffset;
                    iconView.setLayoutParams(params);

                    ViewCompat.setScaleX(labelView, 1f);
                    ViewCompat.setScaleY(labelView, 1f);
                } else {
                    // Animates the top margin from activeTopMargin up to the lifted value, with
                    // both label scales tweening over the same duration.
                    ViewUtils.animateTopMargin(iconView, params,
                            activeTopMargin, activeTopMargin-labelOffset, false, animDuration);
                    labelView.animate().setDuration(animDuration).scaleX(1f);
                    labelView.animate().setDuration(animDuration).scaleY(1f);
                }
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconView.getLayoutParams();
                if (!checkedOnce) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    params.topMargin = activeTopMargin;
                    iconView.setLayoutParams(params);

                    ViewCompat.setScaleY(labelView, inactiveScale);
                    ViewCompat.setScaleX(labelView, inactiveScale);
                } else {
                    // Reverse animation: the icon margin goes back down to activeTopMargin and the
                    // label scale to inactiveScale.
                    ViewUtils.animateTopMargin(iconView, params,
                            activeTopMargin-labelOffset, activeTopMargin, true, animDuration);
                    labelView.animate().setDuration(animDuration).scaleX(inactiveScale);
                    labelView.animate().setDuration(animDuration).scaleY(inactiveScale);
                }
            }
        }
        // The icon is reloaded on every call, square at iconSize and tinted with the colour for
        // the new state.
        PictureDrawables.loadInto(getContext(), iconView, iconRes, Color.BLACK,
                checked ? selectedColor : unselectedColor, iconSize, iconSize);
        // Selected state lets the label's ColorStateList, such as the bar's primary-coloured
        // selected entry, choose the text colour.
        labelView.setSelected(checked);
        // Set last so the next call animates from the layout just applied.
        checkedOnce = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Label and icon follow the enabled state so their state lists show the disabled look; the
        // hand pointer appears only while enabled.
        labelView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        if (enabled) {
            ViewCompat.setPointerIcon(this,
                    PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND));
        } else {
            ViewCompat.setPointerIcon(this, null);
        }
    }


    /**
     * Sets the item background from a drawable resource; 0 clears it.
     *
     * @param background resource.
     */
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
