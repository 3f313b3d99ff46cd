/*
 * Extends Cordova's system chrome client with one hook: it keeps a reference to its fragment and
 * clears the fragment's pull-to-refresh flag once the page reports full progress. All other chrome
 * behaviour comes from the Cordova engine passed in.
 */
package com.midavel.android.web;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's chrome client (JS dialogs, file chooser, geolocation, custom views) for the web view of
 * a WebViewFragment.
 */
public class CordovaChromeClient extends SystemWebChromeClient {
    private final WebViewFragment fragment;

    public CordovaChromeClient(SystemWebViewEngine parentEngine, WebViewFragment fragment) {
        super(parentEngine);
        this.fragment = fragment;
    }

    /**
     * A finished load ends a pull-to-refresh run, so the next page load shows the loading screen
     * again (WebViewClient.onPageStarted skips it while a pull runs).
     */
    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress reaches 100 when a load completes; lower values leave the flag as it is.
        if (newProgress == 100) {
            fragment.setPullRunning(false);
        }
    }
}
