package ru.rensatix.inglot.com.app;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void portalUp() {
        AppHost.startPortal();
    }

    @Test
    public void startLoadsTheMainPageAndTheDrawerPagesOfThePortalsMap() {
        final MainActivity activity = AppHost.startApp();
        final List<String> urls = AppHost.webViews(activity.getWindow().getDecorView()).stream()
                .map(AppHost::loadedUrl).collect(Collectors.toList());
        // Passing urls.toString() as the message lists every loaded URL when the check fails. Both
        // drawer pages must be among them, in any order.
        assertTrue(urls.toString(), urls.contains("http://127.0.0.1:8085/mobile/left.html"));
        assertTrue(urls.toString(), urls.contains("http://127.0.0.1:8085/mobile/right.html"));
        final WebView main = (WebView) AppHost.currentWebView(activity).getView();
        assertEquals("http://127.0.0.1:8085/mobile/index.html", AppHost.loadedUrl(main));
        // isShown also needs every ancestor to be visible, so this proves the main page is on
        // screen and not merely loaded.
        assertTrue(main.isShown());
    }

    @Test
    public void portalDownShowsTheConnectionErrorDialog() throws Exception {
        AppHost.stopPortal();
        final MainActivity activity = AppHost.launch();
        // The error comes asynchronously, so the test idles for up to 20 seconds until a dialog
        // exists. The assertion fails if none appears in time.
        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Duration.ofSeconds(20)));
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.serverConnectionError), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void noNetworkSavesTheBundledMapAndShowsTheErrorInOnlineMode() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active NetworkInfo the app sees no network at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final MainActivity activity = AppHost.launch();
        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Duration.ofSeconds(20)));
        // The map that was saved offline for the configured R.string.url is read back. Its main
        // page must be the same path, /mobile/index.html, that a normal start loads from the
        // portal.
        final String saved = activity.getOfflineManager().getAppmap(activity, new URL(activity.getString(R.string.url)));
        assertEquals("/mobile/index.html", new JSONObject(saved).getJSONObject("appmap").getJSONObject("main").getString("url"));
        // Saving the map does not replace the error: the dialog still shows.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
