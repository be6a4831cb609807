/*
 * Signs in from the mine tab and checks that the cookie the sign-in site leaves ends up in the
 * preferences and on later requests. LoginActivity is started for result from MainActivity, and
 * the test calls its WebViewClient's onPageFinished by hand in place of page loads. The page that
 * finishes decides whether the sign-in counts: the sign-in page itself does not, the accounts page
 * does.
 */
package com.brilazo.bittrex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilazo.bittrex.activitys.LoginActivity;
import com.brilazo.bittrex.support.PreferenceUtils;
import com.brilazo.bittrex.util.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in from the mine tab. The sign-in site is a sign-in service with no stand-in: the test
 * plays the web page's part.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        StubServers.start();
    }

    @Test
    public void signingInKeepsTheSitesCookiesForEveryRequestAndReturnsOk() throws Exception {
        MainActivity main = AppHost.launchMain();
        AppHost.chooseNoProxy();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.btn_login).performClick();
        // Started for result, so the result code set on success goes back to MainActivity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Fragment fragment = login.getSupportFragmentManager().findFragmentByTag("login");
        WebView webView = (WebView) fragment.getView();
        assertEquals(ApiUrls.yunbiSignInUrl, shadowOf(webView).getLastLoadedUrl());
        WebViewClient page = shadowOf(webView).getWebViewClient();

        // The sign-in page itself is not yet signed in.
        page.onPageFinished(webView, ApiUrls.yunbiSignInUrl);
        assertFalse(login.isFinishing());

        // The cookie is set on the home URL before the accounts page finishes, since the activity
        // reads the cookies when that page is done.
        CookieManager.getInstance().setCookie(ApiUrls.yunbiHomeUrl, "_session=abc123");
        page.onPageFinished(webView, ApiUrls.yunbiAccountsUrl);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("_session=abc123", PreferenceUtils.getCookies(RuntimeEnvironment.getApplication()));

        // A later request to the exchange stub carrying the cookie shows the HTTP client picks up
        // the saved cookies.
        AppHost.waitFor("a request with the cookie", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "_session=abc123".equals(StubServers.exchange().lastCookie());
            }
        });
    }
}
