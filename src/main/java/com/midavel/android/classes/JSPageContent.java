/*
 * Receives the loaded page's HTML from page JavaScript and decides what the WebView shows next.
 * `parse` reads the current URL on the main thread, then hands the HTML and URL to `processPage`
 * on an I/O thread. `processPage` either only clears the progress indicators, or starts a session
 * renewal when the page body is an authorization failure. It remembers the last URL and whether it
 * was expired, so a page that is still expired after renewal shows the unreachable page instead of
 * renewing again. Every WebView change is posted to the UI thread or observed on the main thread.
 */
package com.midavel.android.classes;

import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import com.midavel.android.AppActivity;
import com.midavel.android.Utils;
import com.midavel.android.auth.Authorization;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.net.NetUtils;
import com.midavel.android.offline.OfflineManager;
import com.midavel.android.plugin.RequestState;
import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.RxUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JSPageContent {
    private final WebViewFragment webViewFragment;
    private final AppActivity    activity;
    /**
     * URL handled by the previous `processPage` call; starts empty so the first page never counts
     * as a repeat.
     */
    private String               lastParsedUrl = "";
    /**
     * True only after a page was found expired and a renewal started; it clears on the next
     * non-expired page or on the repeat check.
     */
    private boolean              lastPageAuthorizationExpired = false;

    public JSPageContent(@NonNull WebViewFragment webViewFragment, @NonNull AppActivity activity) {
        this.webViewFragment = webViewFragment;
        this.activity = activity;
    }

    /**
     * Get and process html page code
     */
    @JavascriptInterface()
    public void parse(String html) {
        // The JavaScript bridge calls `parse` off the main thread, but WebView methods such as
        // `getUrl` must run on the main thread, so the URL is read there and the HTML is then
        // parsed on the I/O scheduler.
        Observable.fromCallable(webViewFragment.webView()::getUrl) // get current webview url
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .subscribe(
                RxUtils.onNextSubscriber(
                    (url) -> this.onPageContentReady(html, url)
            ));
    }

    /**
     * Process received html page content.
     * @param html html content
     * @param url actual webview url
     */
    void onPageContentReady(String html, String url) {
        processPage(url, html);
    }

    private void processPage(String url, String html) {
        // A null or empty URL is rejected by throwing; the message carries the fragment's initial
        // URL for context.
        if (url == null || url.isEmpty())
            throw new IllegalStateException(String.format("url is either null or empty (initial url: %s)", webViewFragment.getInitialUrl()));

        OfflineManager.LaunchMode launchMode = activity.getOfflineManager().getLaunchMode();
        // Any launch mode other than ONLINE or MIXED, or no network at all, only clears the
        // spinners without checking the page.
        if ((launchMode != OfflineManager.LaunchMode.ONLINE && launchMode != OfflineManager.LaunchMode.MIXED)
            || !NetUtils.isNetworkAvailable()) {
            Utils.UI_HANDLER.post(this::hideLoadingProgress);
            Utils.UI_HANDLER.post(this::hideSwipeRefreshProgress);
        } else if (!NetUtils.isNetworkAvailable() && !isOfflineMessagePage(url)) {
            Utils.UI_HANDLER.post(this::loadOfflineMessagePage);
        } else if (!url.equals("about:blank")) {
            // Example: URL X comes back expired, so the flag is set, renewal runs and the page
            // reloads. If the reload is X again and still expired, the flag is reset and the
            // unreachable page loads instead of renewing in a loop.
            if (url.equals(lastParsedUrl) && lastPageAuthorizationExpired && isPageAuthorizationExpired(html)) {
                lastPageAuthorizationExpired = false;
                Utils.UI_HANDLER.post(this::loadUnreachableMessagePage);
            } else if (isPageAuthorizationExpired(html)) {
                lastPageAuthorizationExpired = true;
                // the page contains an auth expired response, renew the session
                Utils.UI_HANDLER.post(this::showLoadingProgress);
                // Renewal results are observed on the main thread because `onAuthorizationRenewed`
                // calls the WebView directly, without posting.
                Authorization.renew
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RxUtils.onNextSubscriber(this::onAuthorizationRenewed));
            } else {
                lastPageAuthorizationExpired = false;
                Utils.UI_HANDLER.post(this::hideLoadingProgress);
                Utils.UI_HANDLER.post(this::hideSwipeRefreshProgress);
            }
        }

        // Updated on every call, including for about:blank and the offline branches, so the repeat
        // check on the next call compares against the latest URL.
        lastParsedUrl = url;
    }

    /**
     * Callback for session renewing.
     * @param response server response
     */
    void onAuthorizationRenewed(Authorization.Response response) {
        // Success reloads so the page is fetched with the renewed session; the three listed
        // failures show the unreachable page, and any other status leaves the page as it is.
        if (response.responseStatus == RequestState.Success) {
            reloadCurrentPage();
        } else if (response.responseStatus == RequestState.StatusFail ||
            response.responseStatus == RequestState.NotPortal ||
            response.responseStatus == RequestState.NoConnection) {
            loadUnreachableMessagePage();
        }
    }

    private boolean isOfflineMessagePage(String url) {
        // Compares the URL after `UrlRecognizer.getFinalURL`, ignoring case, with the bundled
        // offline asset URL that `loadOfflineMessagePage` loads.
        return UrlRecognizer
            .getFinalURL(url)
            .equalsIgnoreCase("file:///android_asset/www/offline.html");
    }

    private boolean isPageAuthorizationExpired(String html) {
        // Only the visible body text is passed to `Authorization.parseResponse`; a StatusFail
        // result means the server answered with an expired-session response.
        Document doc = Jsoup.parse(html);
        Authorization.Response response = Authorization.parseResponse(doc.body().text());
        return response.responseStatus == RequestState.StatusFail;
    }

    /**
     * Load offline url.
     */
    void loadOfflineMessagePage() {
        webViewFragment.cordovaWebView().loadUrl("file:///android_asset/www/offline.html");
    }

    /**
     * Load the error page if the portal is unreachable.
     */
    void loadUnreachableMessagePage() {
        webViewFragment.cordovaWebView().loadUrl("file:///android_asset/www/unreach.html");
    }

    /**
     * Reload after authorization session restored successfully.
     */
    private void reloadCurrentPage() {
        webViewFragment.webView().reload();
    }

    /**
     * Show progress bar.
     */
    void showLoadingProgress() {
        webViewFragment.showProgress();
    }

    /**
     * Hide progress bar.
     */
    void hideLoadingProgress() {
        webViewFragment.hideProgress();
    }

    /**
     * Hide swipe refresh progress if any.
     */
    void hideSwipeRefreshProgress() {
        // Checks for a swipe-refresh layout first, because the fragment may not have one.
        if (webViewFragment.getPull() != null) {
            webViewFragment.getPull().setRefreshing(false);
        }
    }
}
