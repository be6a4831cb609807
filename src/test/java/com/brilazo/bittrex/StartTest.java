/*
 * Launches MainActivity in a new process, without starting the stub servers, and checks the first
 * screen. It covers the toolbar title and edit button, the bottom bar and its selected tab, and
 * the market fragment's pager pages. It then checks that no service is bound while the proxy
 * dialog waits, and that one is bound once the no-proxy button is pressed.
 */
package com.brilazo.bittrex;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brilazo.bittrex.fragment.MarketFragment;
import com.brilazo.bittrex.view.ProxyRecyclerView;
import com.brilazo.bittrex.view.navigation.CustomBottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsToolbarBottomBarMarketTabAndBindsAfterProxyChoice() throws Exception {
        AppHost.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = AppHost.launchMain();
        // Drains the main looper so posted layout and fragment work has run before views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals(activity.getString(R.string.app_name), ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
        TextView edit = (TextView) bar.findViewById(R.id.tv_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("编辑自选", edit.getText().toString());

        // The bar's background view plus the four tabs.
        CustomBottomNavigationView bottomBar = (CustomBottomNavigationView) activity.findViewById(R.id.bottom_bar);
        assertEquals(5, bottomBar.getChildCount());
        // The first tab is selected at launch.
        assertEquals(0, bottomBar.getCurrenSelect());

        Fragment market = activity.getSupportFragmentManager().findFragmentByTag("market");
        assertTrue(market instanceof MarketFragment);
        assertTrue(market.isVisible());
        ViewPager pager = (ViewPager) market.getView().findViewById(R.id.viewpage);
        // Four pages, titled 自选 at 0 through USDT at 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("自选", pager.getAdapter().getPageTitle(0));
        assertEquals("USDT", pager.getAdapter().getPageTitle(3));

        // With a network the accelerator dialog comes first; the service is bound after a choice.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The proxy dialog is told apart by its ProxyRecyclerView list.
        assertNotNull(dialog.findViewById(R.id.list));
        assertTrue(dialog.findViewById(R.id.list) instanceof ProxyRecyclerView);
        // Nothing is bound while the dialog waits for a choice.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the negative button and a looper drain, exactly one service connection exists.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
