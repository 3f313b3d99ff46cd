/*
 * Drives the started app's page API through AppHost.exec, which takes an action name and a JSON
 * array of arguments in the shape the pages send. After each call the test checks the page stack,
 * loaded URLs, scripts evaluated in the web views, and the JavaScript interfaces injected into
 * them, all through Robolectric shadows. Each test starts its own app with AppHost.startApp and
 * reaches pages through the activity's navigator, so the helpers read whichever web view is
 * current when they are called. Closing, going back and event delivery are awaited with
 * AppHost.idleUntil rather than checked at once.
 */
package com.midavel.android.plugin;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midavel.android.classes.JSInterface;
import com.midavel.android.classes.JSMobileNavigator;
import com.midavel.android.classes.JSPlatform;
import com.midavel.android.web.BrowserWebViewPage;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages, the JS bridge, page data and events: the pages' JS API of the started app, called as the pages' cordova.exec calls it. */
@RunWith(RobolectricTestRunner.class)
public class PagesJsApiTest {
    /**
     * Base that relative page URLs resolve against: "mobile/private.html" is expected to load as
     * APP + "private.html".
     */
    static final String APP = "http://127.0.0.1:8085/mobile/";

    /**
     * Wraps one JSON text as the only string in an array, the argument shape exec takes;
     * arg("{\"callback\":7}") gives ["{\"callback\":7}"], with JSONArray escaping the inner
     * quotes.
     */
    static String arg(String json) {
        return new JSONArray().put(json).toString();
    }

    static WebView view(CordovaWebView webView) {
        return (WebView) webView.getView();
    }

    static String loaded(CordovaWebView webView) {
        return AppHost.loadedUrl(view(webView));
    }

    /**
     * The last script the shadow saw passed to evaluateJavascript; callbacks and events reach a
     * page this way, so it shows what the page last received.
     */
    static String last(CordovaWebView webView) {
        return shadowOf(view(webView)).getLastEvaluatedJavascript();
    }

    /**
     * The object the app registered on this view under the given name, cast by callers to the
     * bridge class they expect.
     */
    static Object iface(CordovaWebView webView, String name) {
        return shadowOf(view(webView)).getJavascriptInterface(name);
    }

    /**
     * Calls get() without a check, so use it only when a page is known to be shown.
     */
    static WebViewPage current(MainActivity activity) {
        return activity.getNavigator().getCurrentWebPage().get();
    }

    /**
     * The exact script a listening page is expected to receive; args must already be JSON array
     * text, e.g. event("saved", "[{\"id\":3}]").
     */
    static String event(String name, String args) {
        return "try{BX.onCustomEvent(\"" + name + "\", " + args + ");}catch(e){console.log(e)}";
    }

    /**
     * The screens shown over the pages are kept JVM-wide; a test is a new process, so the previous
     * test's (which would take the back key) are dropped.
     */
    @Test
    public void pageActionsOpenSwitchAndClosePages() {
        final MainActivity a = AppHost.startApp();
        final CordovaWebView main = AppHost.currentWebView(a);
        // loadPageBlank pushes a second page over the main one, taking its id and title from the
        // arguments, so the count goes from 1 to 2.
        AppHost.exec(main, "loadPageBlank", arg("{\"url\":\"mobile/private.html\",\"page_id\":\"p2\",\"title\":\"Mine\"}"));
        final WebViewPage second = current(a);
        final CordovaWebView secondView = second.getFragment().cordovaWebView();
        assertEquals(2, a.getNavigator().getPageCount());
        assertEquals(APP + "private.html", loaded(secondView));
        assertEquals("p2 Mine", second.getFragment().getPageId() + " " + second.getTitle());
        // checkOpenStatus answers through the given callback id: "visible" for the page on top,
        // "notvisible" for the main page beneath it.
        assertEquals("window.app.CallBackExecute('7',{\"status\":\"visible\"});", AppHost.exec(secondView, "checkOpenStatus", arg("{\"callback\":7}")));
        assertEquals("window.app.CallBackExecute('7',{\"status\":\"notvisible\"});", AppHost.exec(main, "checkOpenStatus", arg("{\"callback\":7}")));

        // openNewPage pushes a third page, setPageID names it "p3", and closeController with drop
        // YES removes it, leaving the second page on top and the count back at 2.
        AppHost.exec(secondView, "openNewPage", arg("{\"url\":\"mobile/right.html\"}"));
        AppHost.exec(AppHost.currentWebView(a), "setPageID", "[\"p3\"]");
        assertEquals("p3", current(a).getFragment().getPageId());
        AppHost.exec(AppHost.currentWebView(a), "closeController", arg("{\"drop\":\"YES\"}"));
        assertSame(second, current(a));
        assertEquals(2, a.getNavigator().getPageCount());

        // The observer set is read by reflection and its size remembered, so the wait below can
        // tell when the closed modal's page has unregistered.
        final Set<?> configObservers = ReflectionHelpers.getField(a.getAppConfig(), "configurationObservers");
        final int observing = configObservers.size();
        AppHost.exec(secondView, "showModalDialog", arg("{\"url\":\"mobile/right.html\"}"));
        assertTrue(current(a).isModal());
        AppHost.exec(AppHost.currentWebView(a), "closeModalDialog", "[]");
        assertSame(second, current(a));
        // Once faded out, the closed layer and its page no longer follow the app's settings.
        assertTrue(AppHost.idleUntil(() -> configObservers.size() == observing, Duration.ofSeconds(2)));

        // reload answers with the URL it loads, resolved against APP; loadLastFailedPage is then
        // expected to answer private.html, not the left.html just loaded.
        assertEquals(APP + "left.html", AppHost.exec(secondView, "reload", arg("{\"url\":\"mobile/left.html\"}")));
        assertEquals(APP + "private.html", AppHost.exec(secondView, "loadLastFailedPage", "[]"));

        // openRegister takes a URL without the "mobile/" prefix and still loads APP +
        // "right.html", shown under the given title.
        AppHost.exec(secondView, "openRegister", arg("{\"url\":\"right.html\",\"title\":\"Join\"}"));
        assertEquals("Join " + APP + "right.html", current(a).getTitle() + " " + loaded(AppHost.currentWebView(a)));
        // A full back press needs both the down and the up event; closing the page finishes later,
        // hence the wait for the second page.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.idleUntil(() -> current(a) == second, Duration.ofSeconds(2)));

        // An outside URL is not loaded in the app; it starts another activity whose data is the
        // URL unchanged.
        AppHost.exec(secondView, "openUrl", "[\"http://example.com/doc\"]");
        assertEquals("http://example.com/doc", shadowOf(a).getNextStartedActivity().getDataString());

        // loadPageStart replaces the whole stack, leaving one page with the given id.
        AppHost.exec(secondView, "loadPageStart", arg("{\"url\":\"mobile/right.html\",\"page_id\":\"start\"}"));
        assertEquals("start 1", current(a).getFragment().getPageId() + " " + a.getNavigator().getPageCount());
        AppHost.exec(AppHost.currentWebView(a), "loadPage", arg("{\"url\":\"mobile/index.html\"}"));
        assertEquals(APP + "index.html", loaded(AppHost.currentWebView(a)));
        // openMarketplaceApp opens a BrowserWebViewPage that loads the absolute URL as given.
        AppHost.exec(AppHost.currentWebView(a), "openMarketplaceApp", arg("{\"url\":\"http://example.com/app\",\"title\":\"Market\"}"));
        assertTrue(current(a) instanceof BrowserWebViewPage);
        assertEquals("Market http://example.com/app", current(a).getTitle() + " " + loaded(AppHost.currentWebView(a)));
    }

    @Test
    public void linksOpenANewPageReplaceThePageOrLeaveTheApp() {
        final MainActivity a = AppHost.startApp();
        final CordovaWebView main = AppHost.currentWebView(a);
        final WebViewClient client = shadowOf(view(main)).getWebViewClient();
        // A URL carrying the click-detect fragment opens a new page, and the fragment is gone from
        // the URL that page loads.
        client.shouldOverrideUrlLoading(view(main), APP + "private.html#__bx_android_click_detect__");
        assertEquals(2, a.getNavigator().getPageCount());
        assertEquals(APP + "private.html", loaded(AppHost.currentWebView(a)));

        // The same app link without the marker replaces the main page's content instead of pushing
        // a page.
        client.shouldOverrideUrlLoading(view(main), APP + "right.html");
        assertEquals(APP + "right.html", loaded(main));
        // An outside host first leaves the app through a started activity.
        client.shouldOverrideUrlLoading(view(main), "http://partner.example.org/a");
        assertEquals("http://partner.example.org/a", shadowOf(a).getNextStartedActivity().getDataString());

        // a page of the app lets other hosts in
        ((JSMobileNavigator) iface(main, "BXMobileNavigator")).setWhiteList("http://partner.example.org/*;http://other.example.org/*");
        // Once the host matches a whitelist pattern, it loads in the main view, and the page count
        // stays 2.
        client.shouldOverrideUrlLoading(view(main), "http://partner.example.org/a");
        assertEquals("http://partner.example.org/a", loaded(main));
        assertEquals(2, a.getNavigator().getPageCount());
    }

    @Test
    public void pageDataPassesBetweenPagesAndTheInjectedInterfacesAnswer() throws Exception {
        final MainActivity a = AppHost.startApp();
        final CordovaWebView main = AppHost.currentWebView(a);
        final CordovaWebView left = a.drawerController.getLeft().cordovaWebView();
        // changeCurPageParams takes its data as JSON text and answers with the parsed object;
        // getPageParams then returns the same object from the page.
        assertEquals("window.app.CallBackExecute('6',{\"a\":1});", AppHost.exec(main, "changeCurPageParams", arg("{\"data\":\"{\\\"a\\\":1}\",\"callback\":6}")));
        assertEquals("window.app.CallBackExecute('7',{\"a\":1});", AppHost.exec(main, "getPageParams", arg("{\"callback\":7}")));

        // getVar asks the menu page, which answers through Bitrix24Android
        AppHost.exec(left, "setPageID", "[\"menu\"]");
        AppHost.exec(main, "getVar", arg("{\"var\":\"userName\",\"from\":\"left\",\"callback\":5}"));
        // getVar makes the menu page load a javascript: URL calling app.passVar with the variable
        // name and a generated key of word characters; the group captures that key so the answer
        // can be matched to the request.
        final Matcher request = Pattern.compile("javascript:app\\.passVar\\(\"userName\", '(\\w+)'\\)").matcher(loaded(left));
        assertTrue(loaded(left), request.matches());
        ((JSInterface) iface(left, "Bitrix24Android")).receiveStringValue("{\"key\":\"" + request.group(1) + "\",\"variable\":\"Anna\"}");
        // The answer reaches main through callback 5, whose id is unquoted here, unlike the quoted
        // ids in exec's own callbacks, with the value as a JSON string.
        assertTrue(AppHost.idleUntil(() -> "window.app.CallBackExecute(5,\"Anna\");".equals(last(main)), Duration.ofSeconds(2)));

        final JSPlatform platform = (JSPlatform) iface(main, "BXMobileAppContext");
        // The context interface is expected to report platform "android", API version 19, not in
        // background, and an empty last notification "{}".
        assertEquals("android 19 false {}", platform.getPlatform() + " " + platform.getApiVersion() + " " + platform.isBackground() + " " + platform.getLastNotification());

        AppHost.exec(main, "loadPageBlank", arg("{\"url\":\"mobile/private.html\",\"page_id\":\"p2\"}"));
        // The interface is taken from the new top page, so getCurrent describes p2 while
        // getPrevious still carries the a=1 data set on the main page above.
        final JSMobileNavigator navigator = (JSMobileNavigator) iface(AppHost.currentWebView(a), "BXMobileNavigator");
        assertEquals("p2", new JSONObject(navigator.getCurrent()).getString("pageId"));
        assertEquals(1, new JSONObject(navigator.getPrevious()).getJSONObject("data").getInt("a"));
        assertEquals(2, new JSONArray(navigator.getAllPages()).length());
        // With two pages, the top one is the last and visible one, not the first.
        assertTrue(navigator.isLast() && navigator.isVisible() && !navigator.isFirst());
        // goBack pops the page later, so the test waits until one page is left.
        navigator.goBack();
        assertTrue(AppHost.idleUntil(() -> a.getNavigator().getPageCount() == 1, Duration.ofSeconds(2)));
    }

    @Test
    public void eventsReachThePagesThatListen() {
        final MainActivity a = AppHost.startApp();
        final CordovaWebView main = AppHost.currentWebView(a);
        final WebViewFragment mainPage = current(a).getFragment();
        final WebViewFragment menu = a.drawerController.getLeft();
        final CordovaWebView left = menu.cordovaWebView();
        // Both pages subscribe; the test waits until both fragments list the event.
        AppHost.exec(main, "subscribeEvent", arg("{\"eventName\":\"saved\"}"));
        AppHost.exec(left, "subscribeEvent", arg("{\"eventName\":\"saved\"}"));
        assertTrue(AppHost.idleUntil(() -> mainPage.subscribedJsEvents.contains("saved") && menu.subscribedJsEvents.contains("saved"), Duration.ofSeconds(5)));
        // fireEvent reaches the subscribed pages but the sender
        assertNull(AppHost.exec(left, "fireEvent", arg("{\"eventName\":\"saved\",\"params\":{\"id\":3}}")));
        assertEquals(event("saved", "[{\"id\":3}]"), last(main));
        AppHost.exec(main, "unsubscribeEvent", arg("{\"eventName\":\"saved\"}"));
        assertTrue(AppHost.idleUntil(() -> !mainPage.subscribedJsEvents.contains("saved"), Duration.ofSeconds(5)));
        // After main unsubscribes, firing id 4 leaves main's last script at the id 3 event.
        AppHost.exec(left, "fireEvent", arg("{\"eventName\":\"saved\",\"params\":{\"id\":4}}"));
        assertEquals(event("saved", "[{\"id\":3}]"), last(main));
        // onCustomEvent reaches every page, the sender too
        assertEquals(event("hello", "[{}]"), AppHost.exec(main, "onCustomEvent", arg("{\"eventName\":\"hello\"}")));
        assertEquals(event("hello", "[{}]"), last(left));
    }
}
