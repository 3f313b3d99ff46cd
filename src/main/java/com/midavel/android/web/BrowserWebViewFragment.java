/*
 * Rewrites its own arguments in onCreate so the base fragment loads the given outside URL with the
 * browser link handling flag set. Arguments holding "pageUrl" must be set before the fragment is
 * created.
 */
package com.midavel.android.web;

import android.os.Bundle;

/**
 * WebViewFragment for an outside web page (e.g. a marketplace app) whose URL comes in the argument
 * "pageUrl". Like a browser it keeps every link with a known protocol inside the app, where an
 * ordinary page hands links outside the portal to an external viewer.
 */
public class BrowserWebViewFragment extends WebViewFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        args.putString(ARGUMENT_INITIAL_URL, args.getString("pageUrl"));
        // Read by WebViewFragment as the WebViewClient's ignoreAppHost.
        args.putBoolean("isregister", true);
    }
}
