/*
 * Shows the site's sign-in page in a web view and watches each finished page load. The first page
 * that loads under the home URL, is not the sign-in page, and has cookies counts as signed in.
 * That sign-in is handled once per fragment instance: the cookies are saved through
 * PreferenceUtils and the host activity is told through onSignedIn. Load errors go to the same
 * host as an error code and text. Nothing is reported when the activity is not a StatusListener.
 */
package com.brilazo.bittrex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilazo.bittrex.support.PreferenceUtils;
import com.brilazo.bittrex.util.ApiUrls;
import com.brilazo.bittrex.util.Defaults;
import com.brilazo.bittrex.view.HTML5WebView;

/**
 * Shows the site's sign-in page. When the web flow lands back on the site with cookies, the
 * cookies are kept for every request and the activity's StatusListener.onSignedIn is called;
 * load errors go to its onStatus.
 */
public class LoginFragment extends Fragment {

    /**
     * Replaced on each onCreateView and destroyed in onDestroyView, so it is only usable between
     * those two calls.
     */
    private HTML5WebView webView;
    /**
     * A field of the fragment that is never reset, so after the first sign-in every later page,
     * even in a recreated view, is ignored.
     */
    private boolean signedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new HTML5WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page counts only if it is under the home URL and is not the sign-in page
                // itself. A load that ends on the sign-in page is skipped.
                if (signedIn || url == null || !url.startsWith(ApiUrls.yunbiHomeUrl)
                        || url.startsWith(ApiUrls.yunbiSignInUrl)) {
                    return;
                }
                String cookies = CookieManager.getInstance().getCookie(url);
                // With no cookies, or a host that is not a StatusListener, signedIn stays false,
                // so a later page can still complete the sign-in.
                if (!TextUtils.isEmpty(cookies) && getActivity() instanceof Defaults.StatusListener) {
                    // Set before the callback, so a page that finishes while onSignedIn runs
                    // cannot report a second sign-in.
                    signedIn = true;
                    PreferenceUtils.saveCookies(getActivity(), cookies);
                    ((Defaults.StatusListener) getActivity()).onSignedIn();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (getActivity() instanceof Defaults.StatusListener) {
                    ((Defaults.StatusListener) getActivity()).onStatus(errorCode, description);
                }
            }
        });
        // Loading starts here, so the client above must already be set to see the first page.
        webView.loadUrl(ApiUrls.yunbiSignInUrl);
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.stopLoading();
        // Frees the web view's resources; the field then points at a destroyed view until the next
        // onCreateView.
        webView.destroy();
    }
}
