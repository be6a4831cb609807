/*
 * Screen that hosts a web page. onCreate sets a layout with a frame container; onPostCreate then
 * builds BaseActivity's toolbar, binds views with ButterKnife and adds an HTML5WebView that fills
 * the frame. Subclasses reach the page through the protected webView field, which is set only
 * after super.onPostCreate returns.
 */
package com.brilazo.bittrex.activitys;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.view.HTML5WebView;

public class BaseWebActivity extends BaseActivity {
    @BindView(R.id.frame_web_content)
    FrameLayout mFramenContetnt;

    protected HTML5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Binding is done here rather than in onCreate, so mFramenContetnt stays null until this
        // point.
        ButterKnife.bind(this);
        initWebView();
    }

    private void initWebView() {
        webView = new HTML5WebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFramenContetnt.addView(webView, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page and stops loading before detaching, so the page stops running once
        // the screen is gone; then the web view is destroyed.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.removeAllViews();
        mFramenContetnt.removeView(webView);
        webView.destroy();
    }
}
