package com.brilazo.bittrex.view.navigation;

import android.view.View;

/**
 * A tab placed by CustomBottomNavigationView. getView must return the view that is added and
 * receives clicks.
 */
public interface NavigationTab {

    /**
     * 改变当前Item的选中状态 true为选中
     */
    void setChecked(boolean checked);

    /**
     * 获取当前Item对应的View
     *
     * @return View
     */
    View getView();

    /**
     * 获取Item的背景颜色
     *
     * @return int color
     */
    int getBgColor();


}
