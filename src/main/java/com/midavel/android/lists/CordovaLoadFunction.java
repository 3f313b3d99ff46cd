/*
 * Function bound to one URL: given a CordovaWebView, it returns JsonListBuilder.loadView for that
 * URL and view.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

import org.apache.cordova.CordovaWebView;

final class CordovaLoadFunction implements Callable1 {
    private final String url;

    private CordovaLoadFunction(String url) {
        this.url = url;
    }

    @Override
    public Object call(Object argument) throws Exception {
        // An argument that is not a CordovaWebView throws ClassCastException.
        return JsonListBuilder.loadView(url, (CordovaWebView) argument);
    }

    public static Callable1 create(String url) {
        return new CordovaLoadFunction(url);
    }
}
