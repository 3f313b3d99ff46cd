/*
 * Handles navigation and resource loading for a Cordova web view hosted in a WebViewFragment.
 * Clicked app or whitelisted URLs, as classified by UrlRecognizer, open in a new WebViewPage or in
 * the same view, and any other valid URL goes to an external ACTION_VIEW intent. Requests for
 * embedded scripts are answered from the app assets, and requests for offline resources from the
 * offline production directory. onReceivedError sets a load-error flag that onPageFinished reads,
 * and the page start and finish callbacks drive the fragment's progress indicator, pull-to-refresh
 * spinner and content parsing.
 */
package com.midavel.android.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

import com.midavel.android.AppActivity;
import com.midavel.android.PushNotifications;
import com.midavel.android.context.SliderContext;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.offline.OfflineManager;
import com.googlecode.totallylazy.Callable1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Each instance is bound to one fragment, whose state it resets and updates on every page load.
 */
public class WebViewClient extends SystemWebViewClient {
    /**
     * Lets a caller react to each page start after the fragment's own state has been reset.
     */
    public interface OnPageStartListener {
        void onPageStarted(String url);
    }

    /**
     * ignoreAppHost lets any URL with a known protocol stay in the app, even a service URL or one
     * that is not whitelisted.
     */
    public WebViewClient(SystemWebViewEngine parentEngine, CordovaInterface cordovaInterface, WebViewFragment fragment, boolean ignoreAppHost) {
        super(parentEngine);
        this.cordovaInterface = cordovaInterface;
        mFragment = fragment;
        mIgnoreAppHost = ignoreAppHost;
    }

    /**
     * Any SSL error cancels the load rather than proceeding.
     */
    @Override
    public void onReceivedSslError(android.webkit.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        sslErrorHandler.cancel();
    }

    /**
     * Always returns true, so the WebView never navigates by itself and every load goes through
     * one of these branches. An invalid URL is dropped.
     */
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
        if (url.startsWith("bxlocal://")) {
            url = OfflineManager.getLocalFilePath(url.replace("bxlocal://", ""));
        }

        UrlRecognizer urlRecognizer = UrlRecognizer.get(url);

        if (urlRecognizer.getFinalUrl().equalsIgnoreCase("about:blank")) {
            webView.clearView();
            webView.loadUrl(urlRecognizer.getFinalUrl());
        } else {
            if (urlRecognizer.isValid()) {
                // URLs that don't belong to the app are handed to an external viewer
                if (urlRecognizer.isLocal() || (urlRecognizer.hasKnownProtocol && (mIgnoreAppHost || (!urlRecognizer.isServiceUrl() && (urlRecognizer.isValidMobileAppUrl()
                        || UrlRecognizer.isUrlWhiteListed(urlRecognizer.getFinalUrl())))))) {
                    if (urlRecognizer.isLocal() || urlRecognizer.isValidMobileAppUrl() || UrlRecognizer.isUrlWhiteListed(urlRecognizer.getFinalUrl()) || mIgnoreAppHost) {
                        // A click pushes a new page onto the navigator. Any other navigation
                        // reuses this view after dropping the current page's JS event
                        // subscriptions.
                        if (urlRecognizer.isClick()) {
                            WebViewFragment newPageFragment = new WebViewFragment();
                            newPageFragment.setInitialUrl(urlRecognizer.getFinalUrl());
                            WebViewPage newPage = new WebViewPage(mFragment.getActivity(), newPageFragment);

                            ((SliderContext) mFragment.getContext()).getNavigator().addPage(newPage);
                        } else {
                            mFragment.subscribedJsEvents.clear();
                            // This loads the possibly rewritten url, not getFinalUrl().
                            webView.loadUrl(url);
                        }
                    }
                } else {
                    try {
                        Intent externalViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRecognizer.getFinalUrl()));
                        webView.getContext().startActivity(externalViewIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returning null lets the WebView fetch the URL normally. Any exception, such as a missing
     * asset or file, also ends in null.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        Matcher embeddedScriptMatcher = EMBEDDED_SCRIPT_URL_PATTERN.matcher(url);
        Matcher offlineUrlMatcher = OFFLINE_PROTOCOL_PATTERN.matcher(url);
        String fileName = null;
        Callable1<String, WebResourceResponse> loader = null;
        try {
            // Embedded scripts come from the assets, offline resources from the production dir
            if (embeddedScriptMatcher.find()) {
                fileName = embeddedScriptMatcher.group(1);
                loader = (filename -> {
                    // The counter only numbers log lines and is shared by all instances.
                    Log.d("WebViewClient", String.format("[%d] loading embedded script '%s'", embeddedScriptCounter++, filename));
                    return new WebResourceResponse("application/x-javascript", "utf-8", cordovaInterface.getActivity().getAssets().open("scripts/" + filename));
                });
            } else if (offlineUrlMatcher.find()) {
                fileName = offlineUrlMatcher.group(1);
                // Drops the query, so "img/a.png?v=2" becomes "img/a.png".
                Matcher m = URL_QUERY.matcher(fileName);
                if (m.find()) {
                    fileName = m.group(1);
                }

                loader = (filename -> createResponse(filename, new FileInputStream(getProductionFile(filename))));
            } else if (url.contains("__bxoffline__")) {
                Matcher m = URL_QUERY.matcher(url);
                if (m.find()) {
                    url = m.group(1);
                }
                fileName = url.replaceAll("([^?]*)/" + Pattern.quote("__bxoffline__"+File.separator), "");
                loader = (filename -> createResponse(filename, new FileInputStream(getProductionFile(filename))));
            }

            if (loader != null) {
                // The name is URL-decoded first, so "my%20file.png" loads "my file.png" ('+' also
                // becomes a space).
                return loader.call(URLDecoder.decode(fileName, "UTF-8"));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Hides the soft keyboard so it does not stay open across page loads.
        InputMethodManager imm = (InputMethodManager) cordovaInterface.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (url.startsWith("file://")) {
            mFragment.webView().setIsLoadError(false);
        }
        mFragment.mJsCallBack = "";
        if(onPageStartListener != null) onPageStartListener.onPageStarted(url);

        // While pull-to-refresh runs, its spinner already shows progress.
        if(!mFragment.isPullRunning()) {
            mFragment.showProgress();
        }

        // Reset so that onPageFinished injects the parsing script for this load.
        mFragment.isLoadSuccess = false;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);

        if(mFragment.getPull() != null) {
            mFragment.getPull().setRefreshing(false);
        }

        // The flag was set by onReceivedError during this load.
        if (!((WebView) view).isLoadError()) {
            // On the first finish of a real page, the page's HTML is passed to a JavaScript
            // parser. A data:text/html page, or a finish after isLoadSuccess was set, ends the
            // loading UI instead.
            if (!url.startsWith("data:text/html") && !mFragment.isLoadSuccess) {
                view.loadUrl("javascript:BitrixPageContent.parse(document.documentElement.outerHTML);");
            } else {
                mFragment.isLoadSuccess = false;

                if (mFragment != null && mFragment.getPull() != null && mFragment.getPull().isRefreshing()) {
                    mFragment.getPull().setRefreshing(false);
                } else {
                    mFragment.hideProgress();
                }
            }
        } else {
            mFragment.webView().loadUrl(WebView.PAGE_UNREACHABLE);
        }

        // Postponed push notifications are handled only once the left drawer's menu web view has
        // finished a load.
        SliderContext context = (SliderContext) mFragment.getContext();
        if (context != null) {
            WebViewFragment menuFragment = context.drawerController.getLeft();
            if (view == (menuFragment != null ? menuFragment.webView() : null)) {
                PushNotifications.processPostponed();
            }
        }
    }

    /**
     * Only the app's own WebView subclass carries the flag.
     */
    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String url) {
        if (view instanceof WebView) {
            ((WebView) view).setIsLoadError(true);
        }
    }

    public void setOnPageStartListener(OnPageStartListener onPageStartListener) {
        this.onPageStartListener = onPageStartListener;
    }

    /**
     * Static, so the count continues across all client instances.
     */
    private static int embeddedScriptCounter = 0;
    private static final Pattern EMBEDDED_SCRIPT_URL_PATTERN = Pattern.compile("__deviceload__/([^?]*)");
    private static final Pattern OFFLINE_PROTOCOL_PATTERN = Pattern.compile("bxlocal://([^?]*)");
    /**
     * Group 1 is the part before the first '?', and group 2 is the query up to any next '?'.
     */
    private static final Pattern URL_QUERY = Pattern.compile("([^?]*)\\?([^?]*)");

    private final CordovaInterface cordovaInterface;
    private boolean mIgnoreAppHost;
    private WebViewFragment mFragment;
    private OnPageStartListener onPageStartListener = null;

    /**
     * Resolves filename under the production directory and throws FileNotFoundException when the
     * canonical path does not start with that directory plus a separator. For example, "../x.js"
     * resolves outside the directory and fails. The separator in the prefix also keeps a sibling
     * directory such as "prod2" from matching "prod".
     */
    private File getProductionFile(String filename) throws IOException {
        String baseDir = ((AppActivity)mFragment.getActivity()).getOfflineManager().getProductionDir().toString();
        File file = new File(baseDir + File.separator + filename);
        String basePath = new File(baseDir).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new FileNotFoundException(filename);
        }
        return file;
    }

    /**
     * The MIME type comes from the lowercased extension and is null when the extension is unknown.
     * On API 21 and later, the response also gets a 200 status and no-cache headers, so reloaded
     * offline files are not served from cache.
     */
    private WebResourceResponse createResponse(String filename, InputStream inputStream) {
        final String fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(filename).toLowerCase());
        final WebResourceResponse webResourceResponse = new WebResourceResponse(fileMimeType, "utf-8", inputStream);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Map<String, String> responseHeaders = new HashMap<String, String>();
            responseHeaders.put("Pragma",  "no-cache");
            responseHeaders.put("Cache-Control",  "no-cache, no-store, must-revalidate");
            webResourceResponse.setStatusCodeAndReasonPhrase(HttpURLConnection.HTTP_OK, "OK");
            webResourceResponse.setResponseHeaders(responseHeaders);
        }
        return webResourceResponse;
    }
}
