package com.brilazo.bittrex.view;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript and DOM storage on, as the exchange's web pages need.
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // Set in the constructor so both settings apply before any page loads, including the
        // sign-in page LoginFragment loads right away.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
