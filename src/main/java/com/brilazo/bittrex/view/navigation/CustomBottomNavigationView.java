/*
 * Bottom bar that lays out NavigationTab views side by side and checks one tab at a time. Tabs are
 * queued with addTab. On the first layout whose bounds changed, layoutItems clears the children,
 * adds a full-size background view, places each tab at an equal width with a click handler, and
 * selects tab 0. selectItem reports reselection, skips the unselectable position, lets the
 * listener veto a change and checks only the target tab. When background changing is on, it moves
 * the bar colour from the old tab's bgColor to the new one with a circular reveal or a colour
 * fade.
 */
package com.brilazo.bittrex.view.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilazo.bittrex.R;

import java.util.ArrayList;
import java.util.List;

public class CustomBottomNavigationView extends FrameLayout {

    private static final int[] STATE_SELECTED_SET = {android.R.attr.state_selected};
    private static final int[] STATE_DISABLED_SET = {-android.R.attr.state_enabled};

    private List<NavigationTab> items = new ArrayList<>();
    private boolean shifting;
    /**
     * -1 until the first selection; while it is -1 the background is set directly instead of
     * revealed.
     */
    private int currentSelect = -1;
    /**
     * Position whose click checks nothing and leaves currentSelect alone, though onTabSelected
     * still fires; -1 matches no tab.
     */
    private int unselectItem = -1;//选择时不响应的item
    boolean initialized = false;
    private NavigationListener listener;
    private ColorStateList itemTextColor;
    private int barHeight;
    /**
     * Centre of the selected tab in bar coordinates, set by selectItem just before
     * revealBackground reads it.
     */
    private int revealCenterX;//当开始展开图标Bg的坐标X
    private int revealCenterY;//当开始展开图标Bg的坐标Y
    /**
     * Added first in layoutItems so it draws beneath every tab; the reveal paints the new colour
     * on it.
     */
    private View backgroundView;//根据思路,此 view放在Item 1的下面.所以默认全屏并且parentView是CustomBottomNavigationView,
    /**
     * Bar width divided by tab count with integer division, e.g. 1080 / 4 = 270; any remainder is
     * left uncovered at the right.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * False by default, in which case selection never touches the bar's background.
     */
    private boolean canChangeBg;

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyBottomNavigationView);
        // Shifting defaults to true.
        shifting = typedArray.getBoolean(R.styleable.MyBottomNavigationView_bnv_shifting, true);
        // Without an XML colour the list is built from the theme; it stays null if either
        // attribute fails to resolve, and addTab then leaves tab text colours alone.
        if (typedArray.hasValue(R.styleable.MyBottomNavigationView_bnv_itemTextColor)) {
            itemTextColor = typedArray.getColorStateList(R.styleable.MyBottomNavigationView_bnv_itemTextColor);
        } else {
            itemTextColor = createItemColorList(android.R.attr.textColorSecondary);
        }
        barHeight = context.getResources().getDimensionPixelOffset(R.dimen.navigationBarSize);
        typedArray.recycle();
    }

    /**
     * 设置是否使用 带有动画的背景
     */
    public void setCanChangBg(boolean canChangeBg) {
        this.canChangeBg = canChangeBg;
    }

    /**设置不可用的Item
     */
    public void setUnSelectItem(int unselectItem) {
        this.unselectItem = unselectItem;
    }

    /**
     * 外部调用,用于设置选中的item
     */
    public void setSelecItem(int selectItem) {
        this.selectItem(selectItem);
    }

    /**
     * States are tested in order and the first match wins, so a disabled tab shows the disabled
     * colour even when selected, and the empty set last catches everything else as the default.
     */
    private ColorStateList createItemColorList(int colorResAttr) {
        ColorStateList result = null;
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(colorResAttr, value, true)) {
            ColorStateList baseColor = AppCompatResources.getColorStateList(getContext(), value.resourceId);
            if (getContext().getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
                int primaryColor = value.data;
                int defaultColor = baseColor.getDefaultColor();
                result = new ColorStateList(new int[][]{STATE_DISABLED_SET, STATE_SELECTED_SET, EMPTY_STATE_SET},
                        new int[]{baseColor.getColorForState(STATE_DISABLED_SET, defaultColor), primaryColor, defaultColor});
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes both spec sizes as given, whatever their mode, after super has measured the
        // children; elevation is applied here on API 21 and later.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(getResources().getDimensionPixelOffset(R.dimen.bottom_navigation_elevation));
        } else {
            getResources().getDimensionPixelOffset(R.dimen.bottom_navigation_elevation);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Padding is passed as 0, so children are measured against the bar's full spec.
        int childWidthMeasureSpec =
                getChildMeasureSpec(parentWidthMeasureSpec, 0, lp.width);
        int childHeightMeasureSpec =
                getChildMeasureSpec(parentHeightMeasureSpec, 0, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Tabs are built only after a layout that changed bounds, so getWidth is valid inside
        // layoutItems.
        if (changed) {
            layoutItems();
        }
    }

    /**
     * Adds a tab at the end; tabs must be added before the first layout. A BottomNavigationItem
     * takes the bar's shifting mode and item text colour.
     */
    public void addTab(NavigationTab tab) {
        // Only BottomNavigationItem receives shifting mode and text colour; other NavigationTab
        // types are added as they are.
        if (tab instanceof BottomNavigationItem) {
            ((BottomNavigationItem) tab).setShiftingMode(shifting);
            if (itemTextColor != null) {
                ((BottomNavigationItem) tab).setTextColor(itemTextColor);
            }
        }
        items.add(tab);
    }

    public void setOnNavavigationClick(NavigationListener listener) {
        this.listener = listener;
    }

    /**
     * 代表尺寸已经设置完成
     */
    private void layoutItems() {
        if (initialized) return;
        // Drops any children from XML before rebuilding, so the tabs come only from addTab.
        removeAllViews();
        if (items.size() == 0) {
            throw new RuntimeException("tab cout at least one items");
        }
        backgroundView = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(backgroundView, params);

        itemWidth = this.getWidth() / items.size();
        itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        for (int i = 0; i < items.size(); i++) {
            final NavigationTab tab = items.get(i);
            // Copied into a final local for the click listener to capture.
            final int itemPosition = i;
            tab.getView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(itemPosition);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            // Tabs are positioned by left margin; e.g. tab 2 at width 270 starts at 540.
            lp.leftMargin = itemWidth * i;
            tab.getView().measure(this.getWidth(), this.getHeight());
            addView(tab.getView(), lp);
        }
        // Selecting tab 0 here runs the listener's intercept and onTabSelected during layout.
        selectItem(0);


    }

    /**
     * 选择某一个item
     */
    private void selectItem(int position) {
        // The same position again only reports reselection; no tab state or colour changes.
        if (currentSelect == position) {
            //重新选择
            if (listener != null) {
                listener.onTabReselected(position);
            }
        } else {
            if (unselectItem != position) {
                // A true intercept cancels the whole change, including onTabSelected.
                if (listener != null && listener.onTabIntercept(position)) return;
                for (int i = 0; i < items.size(); i++) {
                    final NavigationTab tab = items.get(i);
                    if (i == position) {
                        tab.setChecked(true);
                        if (canChangeBg) {
                            if (currentSelect != -1) {
                                // Centre of tab i assuming equal widths, e.g. width 270 and i = 2
                                // give 135 + 540 = 675; Y is half the tab height.
                                revealCenterX = tab.getView().getWidth() / 2 + tab.getView().getWidth() * i;
                                revealCenterY= tab.getView().getHeight() / 2;
                                revealBackground(this, items.get(currentSelect).getBgColor(),
                                        items.get(position).getBgColor());
                            } else {
                                setBackgroundColor(items.get(position).getBgColor());
                            }
                        }
                    } else {
                        tab.setChecked(false);
                    }
                }

                // Updated after the loop so the reveal above can still read the previous tab's
                // colour.
                currentSelect = position;
            }

            if (listener != null) {
                listener.onTabSelected(position);
            }
        }
    }

    public int getCurrenSelect() {
        return currentSelect;
    }

    /**
     * 使用了一个统一的父控件背景View
     */
    void revealBackground(final View container, int fromColor, final int newColor) {
        // On API 21 and later, backgroundView takes the new colour and is revealed as a circle
        // growing from the tab centre to the bar's larger side, after which the bar itself takes
        // the colour. Earlier versions fade the container's colour from fromColor to newColor over
        // 150 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int finalRadius = Math.max(container.getWidth(), container.getHeight());
            backgroundView.setBackgroundColor(newColor);

            Animator anim = ViewAnimationUtils.createCircularReveal(backgroundView, revealCenterX, revealCenterY, 0, finalRadius);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Copying the colour to the bar keeps it showing outside the circle while the
                    // next reveal repaints backgroundView.
                    CustomBottomNavigationView.this.setBackgroundColor(newColor);
                }
            });
            anim.start();
        } else {
            ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, newColor);
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    container.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnim.setDuration(150);
            colorAnim.start();
        }
    }

}
