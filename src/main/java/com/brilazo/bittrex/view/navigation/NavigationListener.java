package com.brilazo.bittrex.view.navigation;

/**
 * Callbacks from CustomBottomNavigationView. Returning true from onTabIntercept cancels the switch
 * and the onTabSelected call.
 */
public interface NavigationListener {

    /***
     *
     * @param position 选中的Tab的position
     */
    void onTabSelected(int position);

    /***
     * 再次选择的监听
     * @param position  再次选择的Tab的Position
     */
    void onTabReselected(int position);



    /**拦截item状态改变事件
     */
    boolean onTabIntercept(int position);


}
