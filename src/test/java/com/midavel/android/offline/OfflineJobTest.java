/*
 * Checks OfflineManager from the app's start through serving files with no network. The tests
 * start the app through AppHost and read the change mark and the production folder. They serve
 * files by calling the web view client's request interception directly. setPortalSettings changes
 * the running portal over an authorised POST. Since the portal outlives each test, the After
 * method puts it back in online-only mode with an empty notice.
 */
package com.midavel.android.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.midavel.android.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {

    @After
    public void portalBackOnline() throws IOException {
        // Later tests expect the portal's default settings.
        setPortalSettings("launch_mode=online_only&notice=");
    }

    @Test
    public void newChangeMarkDownloadsTheFileListFinishesStartAndServesTheFilesOffline() throws Exception {
        final MainActivity activity = AppHost.startApp();
        final OfflineManager offline = activity.getOfflineManager();
        // Matching the mark in the app config shows that the first start completed the file
        // download.
        assertEquals(activity.getAppConfig().offline.changeMark,
                offline.getChangeMark(activity, new URL(activity.getString(R.string.url))));

        final String left = FileUtils.readFileToString(new File(offline.getProductionDir(), "mobile/left.html"), StandardCharsets.UTF_8);
        assertTrue(left.contains("<title>Menu</title>"));
        final WebView view = (WebView) AppHost.currentWebView(activity).getView();
        // The virtual-folder url with a query and the offline-protocol url both serve the same
        // production file.
        assertEquals(left, served(view, "http://127.0.0.1:8085/mobile/__bxoffline__/mobile/left.html?v=2"));
        assertEquals(left, served(view, OfflineManager.OFFLINE_PROTOCOL + "mobile/left.html"));

        // Each later change of the files reaches production at the next start, and temp is emptied.
        for (String notice : new String[] {"Office closed on Friday", "Office open on Friday"}) {
            // A new notice changes right.html on the portal, and the next start must copy it into
            // production.
            setPortalSettings("notice=" + notice);
            final OfflineManager next = AppHost.startApp().getOfflineManager();
            assertTrue(FileUtils.readFileToString(new File(next.getProductionDir(), "mobile/right.html"), StandardCharsets.UTF_8).contains(notice));
            // The temp folder next to production is empty once the new files have been moved in.
            assertEquals(0, new File(next.getProductionDir().getParentFile(), "temp").list().length);
        }
    }

    @Test
    public void mixedModeWithoutNetworkStartsFromTheSavedMapAndTheOfflineFiles() throws Exception {
        // Mixed mode is set while there is still a network, so this start saves the settings and
        // files that the offline start relies on.
        setPortalSettings("launch_mode=mixed");
        AppHost.startApp();
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next start see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        final MainActivity activity = AppHost.launch();
        // Up to 30 s is allowed for the offline start to set up the navigator and its web page.
        assertTrue(AppHost.idleUntil(() -> activity.getNavigator() != null
                && activity.getNavigator().getCurrentWebPage().isDefined(), Duration.ofSeconds(30)));
        assertEquals(OfflineManager.LaunchMode.MIXED, activity.getOfflineManager().getLaunchMode());
        final WebView main = (WebView) AppHost.currentWebView(activity).getView();
        final String url = AppHost.loadedUrl(main);
        // The start page is loaded from the offline virtual folder, not from the portal.
        assertTrue(url, url.contains(OfflineManager.OFFLINE_VIRTUAL_FOLDER));
        assertTrue(served(main, url).contains("<title>Company portal</title>"));
    }

    private static String served(WebView view, String url) throws IOException {
        // The url must be intercepted, or there is no response to read from.
        final WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url);
        return IOUtils.toString(response.getData(), StandardCharsets.UTF_8);
    }

    /** What the portal's administrator does: sets config.offline.launch_mode of the app's settings, or the notice. */
    private static void setPortalSettings(String form) throws IOException {
        // The portal must be running before the settings can be posted to it.
        AppHost.startPortal();
        final HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.PORTAL_PORT + "/mobile/settings.json").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // Basic authorization built from base64 of the admin's name and password.
        post.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin123".getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than 200 fails the test, so a rejected change is not taken for an
        // applied one.
        assertEquals(HttpURLConnection.HTTP_OK, post.getResponseCode());
        post.disconnect();
    }
}
