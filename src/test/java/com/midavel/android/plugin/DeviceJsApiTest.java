/*
 * Checks device actions of the JS API, BasicAuth and the native events sent to pages, all on an
 * app started through AppHost. It uses helpers from PagesJsApiTest: arg builds the argument, last
 * and loaded read what a web view last got, iface fetches a JavaScript interface, and event builds
 * an event script. ajaxCalls reads the portal's counter to show that a request reached the portal,
 * and keyboard changes a web view's height to fake the soft keyboard.
 */
package com.midavel.android.plugin;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.midavel.android.classes.JSPageContent;
import com.midavel.android.classes.JSPlatform;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static com.midavel.android.plugin.PagesJsApiTest.APP;
import static com.midavel.android.plugin.PagesJsApiTest.arg;
import static com.midavel.android.plugin.PagesJsApiTest.event;
import static com.midavel.android.plugin.PagesJsApiTest.iface;
import static com.midavel.android.plugin.PagesJsApiTest.last;
import static com.midavel.android.plugin.PagesJsApiTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Device utilities, the native events between pages and BasicAuth: the app's state, from the started app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJsApiTest {

    /** The portal's count of /mobile/ajax.php calls, this one included. */
    static int ajaxCalls() {
        // Reading the counter is itself a call to ajax.php, so every reading raises it by one.
        try (InputStream in = new URL(APP + "ajax.php").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("calls");
        }
        catch (Exception e) {
            // The checked exception is wrapped so the method can be called inside idleUntil
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void deviceActionsReachTheSystemAndThePortal() throws Exception {
        final MainActivity a = AppHost.startApp();
        final CordovaWebView main = AppHost.currentWebView(a);
        AppHost.exec(main, "copyToClipboard", arg("{\"text\":\"Room 42\"}"));
        final ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the host has no launcher that shows badges: nothing is thrown
        ((BitrixMobile) main.getPluginManager().getPlugin("BitrixMobile")).setBadge(new JSONArray("[5]"));

        // Worked example: before is 5. If the first poll reads 6, then 6 - 5 - 1 = 0. If the
        // second poll reads 8, then 8 - 5 - 2 = 1, which means exactly one request came from
        // asyncRequest.
        final int before = ajaxCalls();
        AppHost.exec(main, "asyncRequest", arg("{\"url\":\"mobile/ajax.php\"}"));
        final int[] polls = {0};
        assertTrue(AppHost.idleUntil(() -> ajaxCalls() - before - ++polls[0] == 1, Duration.ofSeconds(5)));

        // no push token on this host: nothing is called back
        assertNull(AppHost.exec(main, "getToken", arg("{\"callback\":3}")));

        // getInfo, called from the bridge's thread as a page's cordova.exec does
        final Thread bridge = new Thread(() -> main.getPluginManager().exec("BitrixMobile", "getInfo", "BitrixMobile1", "[]"));
        bridge.start();
        bridge.join();
        // The expected script sets the language from the default locale, sets the auth status
        // after logout, and then calls Localize.
        assertTrue(AppHost.idleUntil(() -> ("javascript:try{appLang = '" + Locale.getDefault().getLanguage()
                + "';}finally{try{var authStatus = 'after_logout'}finally{Localize();}}").equals(loaded(main)), Duration.ofSeconds(2)));
    }

    @Test
    public void basicAuthRenewsTheSessionOfTheStoredAccount() {
        final MainActivity a = AppHost.startApp();
        final CordovaWebView main = AppHost.currentWebView(a);
        final String basicAuth = arg("{\"success\":\"11\",\"failture\":\"12\"}");
        // The last script before the call, so the check can show that nothing was called back.
        final String before = last(main);
        AppHost.exec(main, "BasicAuth", basicAuth);
        AppHost.idleUntil(() -> false, Duration.ofSeconds(1));
        assertEquals("no stored account: nothing to renew", before, last(main));

        // These credentials are not accepted, so the failure callback '12' comes.
        a.mPref.setUserName("nobody");
        a.mPref.setPassword("secret");
        AppHost.exec(main, "BasicAuth", basicAuth);
        assertTrue(AppHost.idleUntil(() -> String.valueOf(last(main)).startsWith("window.app.CallBackExecute('12',{\"status\":\"failed\""), Duration.ofSeconds(10)));
        // a page showing the portal's session-expired answer gets the error page when renewing fails
        ((JSPageContent) iface(main, "BitrixPageContent")).parse("<html><body>{\"status\":\"failed\"}</body></html>");
        // Because renewing failed, the session-expired answer sends the page to the bundled error
        // page.
        assertTrue(AppHost.idleUntil(() -> "file:///android_asset/www/unreach.html".equals(loaded(main)), Duration.ofSeconds(10)));

        // An account the portal accepts gets the success callback '11'.
        a.mPref.setUserName("petr");
        a.mPref.setPassword("petr123");
        AppHost.exec(main, "BasicAuth", basicAuth);
        assertTrue(AppHost.idleUntil(() -> String.valueOf(last(main)).startsWith("window.app.CallBackExecute('11',{\"status\":\"success\""), Duration.ofSeconds(10)));
    }

    @Test
    public void appStateAndKeyboardAreSentToThePages() {
        final MainActivity a = AppHost.startApp();
        final CordovaWebView main = AppHost.currentWebView(a);
        // The left drawer's web view receives the app events as well as the main page.
        final CordovaWebView left = a.drawerController.getLeft().cordovaWebView();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        AppHost.idleUntil(() -> false, Duration.ofMillis(200));
        assertEquals(event("onAppPaused", "[]"), last(main));
        assertEquals(event("onAppPaused", "[]"), last(left));
        // While paused, the platform interface reports the app as being in the background.
        assertTrue(((JSPlatform) iface(main, "BXMobileAppContext")).isBackground());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertTrue(AppHost.idleUntil(() -> event("UIApplicationDidBecomeActiveNotification", "[]").equals(last(main)), Duration.ofSeconds(2)));

        final List<String> posted = new ArrayList<>();
        AppHost.exec(main, "enableCaptureKeyboard", "[]");
        // The first layout sets the starting height before anyone is subscribed, so any event it
        // causes is not recorded.
        keyboard(main, false);
        // posted is the subscription key, and the same key removes the subscription below.
        JavascriptEventModule.events.subscribe(posted, JavascriptEventModule.JsCustomEvent.class, e -> posted.add(e.name));
        keyboard(main, true);
        keyboard(main, false);
        JavascriptEventModule.events.unsubscribe(posted);
        // Each show and each hide posts a "will" event and then a "did" event.
        assertEquals(List.of("onKeyboardWillShow", "onKeyboardDidShow", "onKeyboardWillHide", "onKeyboardDidHide"), posted);
    }

    /** The soft keyboard takes (or gives back) most of the page's height. */
    static void keyboard(CordovaWebView webView, boolean shown) {
        final View view = webView.getView();
        // When shown, the view is 1 px high. When hidden, it is 100000 px high, which is the size
        // the page has when the keyboard gives the space back.
        view.setBottom(view.getTop() + (shown ? 1 : 100_000));
        // The height change only takes effect through a global layout pass, which the keyboard
        // listener waits for.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
    }
}
