/*
 * Robolectric tests of the accelerator dialog shown when the main screen launches. Each test
 * starts a new app process through AppHost and starts the stub servers. It then launches the main
 * screen and takes the latest dialog and its node list. The first test covers the delay display,
 * the confirm button without and with a chosen node, and traffic through the proxy. The second
 * covers the cancel button.
 */
package com.brilazo.bittrex;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.brilazo.bittrex.entiy.ProxyNode;
import com.brilazo.bittrex.util.ProxyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accelerator dialog at start: the node list with delays, "连接" with and without a node, and
 * "不使用加速".
 */
@RunWith(RobolectricTestRunner.class)
public class AcceleratorTest {

    private Application app;
    private AlertDialog dialog;
    private RecyclerView nodes;

    @Before
    public void start() throws Exception {
        // A new process first, so state such as saved preferences from an earlier test does not
        // leak into this one.
        AppHost.newProcess();
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        AppHost.launchMain();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        nodes = (RecyclerView) dialog.findViewById(R.id.list);
    }

    @Test
    public void connectThroughAChosenNodeSendsTheAppsTrafficThroughIt() throws Exception {
        AppHost.waitFor("the node's delay", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows show text while measuring, so the wait ends only once a real "<n>ms" delay
                // has replaced it.
                return AppHost.text(nodes.getChildAt(0), R.id.tv_delay).matches("\\d+ms");
            }
        });
        assertEquals("本机节点", AppHost.text(nodes.getChildAt(0), R.id.tv_name));
        assertEquals("127.0.0.**", AppHost.text(nodes.getChildAt(0), R.id.tv_ip));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without a chosen node, confirming only shows a toast and leaves the dialog open and
        // nothing bound.
        assertEquals("请选择加速点", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

        nodes.getChildAt(0).performClick();
        // Runs the posted main-thread work, so the click's row refresh has happened before
        // isSelected is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nodes.getChildAt(0).isSelected());
        ProxyNode saved = ProxyPreferences.getSelectedProxy(app);
        assertEquals("127.0.0.1", saved.getIp());
        assertEquals(StubServers.PROXY_PORT, saved.getPort());

        // A baseline, so the wait below counts only requests made after connecting.
        final int ipRequests = StubServers.web().ipRequests();
        // Cleared so the proxy's log holds only requests sent after confirming.
        StubServers.proxy().seen().clear();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        AppHost.waitFor("the IP page twice and a fetch, through the node", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes once the IP page has been requested twice more and the proxy has logged
                // both a plain GET and an HTTPS CONNECT.
                return StubServers.web().ipRequests() == ipRequests + 2
                        && StubServers.proxy().seen().contains("GET http://2017.ip138.com/ic.asp HTTP/1.1")
                        && StubServers.proxy().seen().contains("CONNECT bittrex.com:443 HTTP/1.1");
            }
        });
    }

    @Test
    public void noAccelerationSavesNoNodeAndBinds() {
        // A node is saved first, so the test can show that cancelling removes it.
        ProxyPreferences.saveSelectedProxy(app, "127.0.0.1", StubServers.PROXY_PORT);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(ProxyPreferences.getSelectedProxy(app));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
