/*
 * Adds no behaviour; its constructor only narrows the fragment type to BrowserWebViewFragment.
 */
package com.midavel.android.web;

import android.content.Context;

/**
 * Navigator page showing a BrowserWebViewFragment.
 */
public class BrowserWebViewPage extends WebViewPage {
    public BrowserWebViewPage(Context context, BrowserWebViewFragment fragment) {
        super(context, fragment);
    }
}
