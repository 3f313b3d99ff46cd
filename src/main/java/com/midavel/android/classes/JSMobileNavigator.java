/*
 * Lets JavaScript in a web view read and drive the app's page stack. Queries return pages as JSON
 * strings, and commands switch the navigation layer to another page and trim the pages after it.
 * Each call first finds the caller's WebViewPage through the activity's navigator. When that
 * lookup finds nothing, queries fall back to the caller alone or to default answers. Changes to
 * the layer are posted with runOnUiThread, because JavascriptInterface methods run off the UI
 * thread. Navigation commands run only while the caller's page is the layer's current page.
 */
package com.midavel.android.classes;

import android.webkit.JavascriptInterface;

import com.midavel.android.AppActivity;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.navigation.NavigationLayer;
import com.midavel.android.navigation.Page;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequences;
import com.googlecode.totallylazy.predicates.Not;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSMobileNavigator {

    /**
     * Supplies the navigator used for page lookups and the UI thread used for every layer change.
     */
    private final AppActivity activity;
    /**
     * The fragment this bridge answers for; all lookups start from its web views.
     */
    private final WebViewFragment callerWebViewFragment;

    public JSMobileNavigator(AppActivity activity, WebViewFragment callerWebViewFragment) {
        this.activity = activity;
        this.callerWebViewFragment = callerWebViewFragment;
    }

    @JavascriptInterface
    public void setWhiteList(String whiteList) {
        // The URL check reads the web view, so it runs on the UI thread too.
        activity.runOnUiThread(() -> {
            // Only a page loaded from a recognized mobile app URL may change the white list
            if (UrlRecognizer.get(callerWebViewFragment.webView().getUrl()).isValidMobileAppUrl()) {
                // Entries are separated by semicolons, so "a;b" becomes the two entries "a" and
                // "b".
                UrlRecognizer.setWhiteList(whiteList.split(";"));
            }
        });
    }

    @JavascriptInterface
    public String getAllPages() {
        // Lists every WebViewPage in the caller's layer in layer order and skips pages of other
        // types. If the caller's page isn't found, the array holds only the caller. If the page is
        // found but has no layer, the array is empty.
        return getWebViewPageOption()
                .map(webViewPage -> webViewPage.layer()
                        .map(NavigationLayer::pages)
                        .getOrElse(Sequences::empty)
                        .map(Fn.tryCast(WebViewPage.class))
                        .filter(Option::isDefined)
                        .map(Option::get)
                        .map(WebViewPage::getFragment))
                .getOrElse(Sequences.<WebViewFragment>one(callerWebViewFragment))
                .map(this::createJSPage)
                .fold(new JSONArray(), (Callable2<JSONArray, JSONObject, JSONArray>) (jsonArray, jsonObject) -> {
                    // The fold appends to a single array and passes it on, so the result keeps the
                    // order of the sequence.
                    jsonArray.put(jsonObject);
                    return jsonArray;
                }).toString();
    }

    @JavascriptInterface
    public String getCurrent() {
        // Built straight from the fragment, so this works even when the navigator can't find the
        // page.
        return createJSPage(this.callerWebViewFragment).toString();
    }

    @JavascriptInterface
    public String getPrevious() {
        // Returns the page one step before the caller. At index 0, with no layer, or when that
        // page isn't a WebViewPage, the result is "{}". For example, a caller at index 2 yields
        // the page at index 1.
        return getWebViewPageOption()
                .flatMap(webViewPage -> webViewPage.layer().flatMap(layer -> {
                    int indexOf = layer.indexOf(webViewPage);
                    if (indexOf > 0) {
                        return Option.some(layer.getPage(indexOf - 1));
                    }
                    return Option.none();
                }))
                .flatMap(Fn.tryCast(WebViewPage.class))
                .map(WebViewPage::getFragment)
                .map(this::createJSPage)
                .getOrElse(JSONObject::new)
                .toString();
    }

    @JavascriptInterface
    public void goBack() {
        // isFirst is true when the page isn't found, so an unknown caller never goes back.
        if (isVisible() && !isFirst()) {
            Fn.ifSome(getWebViewPageOption()
                            .filter(Not.not((Predicate<WebViewPage>) WebViewPage::discardOnOpeningNewPage))
                            .flatMap(page -> {
                                return page.layer().map(layer -> Pair.<NavigationLayer, Integer>pair(layer, layer.indexOf(page)));
                            })
                    , layerAndIndex -> {
                        activity.runOnUiThread(() -> {
                            layerAndIndex.first().switchToPreviousPage();
                            // The index passed is one less than the caller's, so a caller at index
                            // 3 calls removeAfter(2).
                            layerAndIndex.first().removeAfter(layerAndIndex.second() - 1);
                        });
                    }
            );
        }
    }

    @JavascriptInterface
    public void goFirst() {
        if (isVisible()) {
            // Pages flagged discardOnOpeningNewPage are skipped here, as in goBack.
            Fn.ifSome(getWebViewPageOption().filter(Not.not((Predicate<WebViewPage>) WebViewPage::discardOnOpeningNewPage))
                            .flatMap(Page::layer)
                    , navigationLayer -> activity.runOnUiThread(() -> {
                        navigationLayer.switchToPage(0);
                        navigationLayer.removeAfter(0);
                    }));
        }
    }

    @JavascriptInterface
    public void goToPageWithId(String pageId) {
        if (isVisible()) {
            // An empty page id never matches, so an empty argument selects nothing.
            Predicate<WebViewPage> matchArgument = webViewPage -> {
                return !webViewPage.getFragment().getPageId().isEmpty() && webViewPage.getFragment().getPageId().equals(pageId);
            };
            filterAndSwitch(matchArgument);
        }
    }

    @JavascriptInterface
    public void goToPageWithUniqueCode(String uniqueCode) {
        if (isVisible()) {
            Predicate<WebViewPage> matchArgument = webViewPage -> {
                // The code is the decimal hashCode string that createJSPage writes, so a value
                // read from getAllPages or getCurrent can be passed back here.
                return String.valueOf(webViewPage.getFragment().hashCode()).equals(uniqueCode);
            };
            filterAndSwitch(matchArgument);
        }
    }

    @JavascriptInterface
    public boolean isFirst() {
        return getWebViewPageOption()
                .map(webViewPage -> {
                    // Compares by reference. The result is false when the page has no layer and
                    // true when the page isn't found at all.
                    Predicate<NavigationLayer> matchArgument = navigationLayer -> navigationLayer.getFirstPage() == webViewPage;

                    return webViewPage.layer().is(matchArgument);
                }).getOrElse(true);
    }

    @JavascriptInterface
    public boolean isLast() {
        return getWebViewPageOption()
                .map(webViewPage -> {
                    Predicate<NavigationLayer> matchArgument = navigationLayer -> navigationLayer.getLastPage() == webViewPage;

                    return webViewPage.layer().is(matchArgument);
                }).getOrElse(true);
    }

    @JavascriptInterface
    public boolean isVisible() {
        return getWebViewPageOption()
                .map(webViewPage -> {
                    Predicate<NavigationLayer> matchArgument = navigationLayer -> navigationLayer.getCurrentPage() == webViewPage;

                    return webViewPage.layer().is(matchArgument);
                }).getOrElse(true);
    }

    private Option<WebViewPage> getWebViewPageOption() {
        // The caller is found by its Cordova web view, not by the fragment itself.
        return activity.getNavigator().findWebPage(callerWebViewFragment.cordovaWebView());
    }

    private void filterAndSwitch(Predicate<WebViewPage> predicate) {
        // Searches only the caller's layer, and the first page that matches wins. Unlike goBack,
        // removeAfter gets the same index that was switched to.
        Fn.ifSome(getWebViewPageOption()
                        .flatMap(webViewPage -> webViewPage.layer()
                                .map(NavigationLayer::pages)
                                .getOrElse(Sequences::empty)
                                .map(Fn.tryCast(WebViewPage.class))
                                .filter(Option::isDefined)
                                .map(Option::get)
                                .find(predicate)
                                .flatMap(searchingPage -> {
                                    return searchingPage.layer().map(layer -> Pair.<NavigationLayer, Integer>pair(layer, layer.indexOf(searchingPage)));
                                })
                        ), layerAndIndex -> {
                    activity.runOnUiThread(() -> {
                        layerAndIndex.first().switchToPage(layerAndIndex.second());
                        layerAndIndex.first().removeAfter(layerAndIndex.second());
                    });
                }
        );
    }

    /**
     * The uniqueCode field is the fragment's hashCode as a string; it is the value that
     * goToPageWithUniqueCode expects.
     */
    final JSONObject createJSPage(WebViewFragment webFragment) {
        return new JSNavigationPage(
                webFragment.getData(),
                webFragment.subscribedJsEvents,
                webFragment.getPageId(),
                String.valueOf(webFragment.hashCode()),
                webFragment.getInitialUrl()
        ).toJson();
    }
}
