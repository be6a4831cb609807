/*
 * Checks bottom-bar navigation and back handling in MainActivity. Before each test it starts a new
 * process and the stub servers, launches and picks no proxy. tab() taps a bottom tab, drains the
 * main looper, then asserts that only the matching fragment tag is visible and that the edit
 * button shows only on the market tab.
 */
package com.brilazo.bittrex;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bottom tabs and back.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Fragment tags in bottom-bar order; tag i belongs to bar child i + 1.
     */
    private static final String[] TAGS = {"market", "change", "assets", "mine"};

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        StubServers.start();
        activity = AppHost.launchMain();
        AppHost.chooseNoProxy();
    }

    private void tab(int position) {
        // The bar's first child is its background; the tabs follow.
        ((ViewGroup) activity.findViewById(R.id.bottom_bar)).getChildAt(position + 1).performClick();
        // Drains the main looper so the click's fragment change has run before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // The tag is the assert message; a fragment not yet added counts as hidden.
            assertEquals(TAGS[i], i == position, fragment != null && fragment.isVisible());
        }
        View edit = activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_edit);
        assertEquals(position == 0 ? View.VISIBLE : View.GONE, edit.getVisibility());
    }

    @Test
    public void eachTabShowsItsScreenAndOnlyTheMarketTabTheEditButton() {
        // Visits tabs out of order and returns to some, so showing an already added fragment again
        // is checked too.
        for (int position : new int[]{1, 2, 3, 0, 3, 2, 3, 1, 0}) {
            tab(position);
        }
    }

    @Test
    public void backReturnsToTheFirstMarketTabThenExitsOnASecondPress() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        // From a later page the first back press only returns the pager to item 0.
        pager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // On the first page the next press only shows the exit toast, and the one after it
        // finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
