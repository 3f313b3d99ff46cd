/*
 * Overrides the two hooks that HttpURLConnection calls when this is the default CookieHandler: put
 * on each response and get before each request. Both map onto the WebView cookie manager by URL. A
 * static field keeps the last instance made, and getInstance creates one only when none exists.
 * The superclass gets a null store, which put and get never consult because they are overridden.
 */
package com.midavel.android.web;

import android.os.Build;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java.net cookie handler over the WebView cookie store, so native requests and web views share
 * cookies: Set-Cookie headers that HttpURLConnection receives go into android.webkit.CookieManager,
 * and requests carry the Cookie header the web views would send. It holds no cookies itself.
 */
public class WebkitCookieManagerProxy extends CookieManager {
    private static WebkitCookieManagerProxy instance = null;

    private final android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();

    /**
     * The newest proxy is the one getInstance returns; as all of them share the WebView store, any
     * of them would do.
     */
    public WebkitCookieManagerProxy() {
        super(null, CookiePolicy.ACCEPT_ALL);
        instance = this;
    }

    public static synchronized WebkitCookieManagerProxy getInstance() {
        return instance != null ? instance : new WebkitCookieManagerProxy();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        String url = uri.toString();
        // Each value of every cookie header is handed over separately, keyed by the request URL;
        // all other headers are ignored.
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // The status line comes with a null key.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    webkitCookieManager.setCookie(url, cookie);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        // An empty map adds nothing to the request.
        Map<String, List<String>> cookieHeaders = new HashMap<>();
        // getCookie joins all cookies for the URL into one header value, or returns null when
        // there are none, in which case no Cookie header is sent.
        String cookie = webkitCookieManager.getCookie(uri.toString());
        if (cookie != null) {
            cookieHeaders.put("Cookie", Collections.singletonList(cookie));
        }
        return cookieHeaders;
    }

    /**
     * Clears the WebView cookie store; from API 21 this runs asynchronously.
     */
    public void removeAllCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webkitCookieManager.removeAllCookies(null);
        } else {
            //noinspection deprecation
            webkitCookieManager.removeAllCookie();
        }
    }
}
