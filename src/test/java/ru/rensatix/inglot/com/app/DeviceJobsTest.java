/*
 * Runs device-facing jobs of the started app end to end under Robolectric: push messages becoming
 * notifications and opening pages when tapped, document downloads handed to a viewer, the barcode
 * scanner fed camera frames, the alarm-driven periodic sender, and the web cache reset on a new
 * version. Each test drives the app through AppHost and the page API, fakes the platform side
 * (notifications, permissions, the package manager, camera preview, alarms) through shadows, and
 * checks results against the local portal at AppHost.PORTAL_PORT. Private helpers build push
 * bundles, get a portal session cookie, wait for and take a started activity, start the scanner
 * preview, and paint NV21 frames.
 */
package ru.rensatix.inglot.com.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.midavel.android.AppActivity;
import com.midavel.android.Pref;
import com.midavel.android.barcodescanner.BarcodeCaptureActivity;
import com.midavel.android.services.SendPeriodicDataService;
import com.midavel.push.BXGCMIntentService;
import com.midavel.tools.permissions.RuntimePermissionHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import ru.rensatix.inglot.com.app.push.NotificationListener;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Push, documents, barcode scanner, periodic sender and the cache on upgrade, through the started app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Loopback portal base; page URLs written as "mobile/..." are expected to load under it.
     */
    private static final String PORTAL = "http://127.0.0.1:" + AppHost.PORTAL_PORT + "/mobile/";
    /**
     * The Robolectric application, shared by the tests and helpers for system services,
     * permissions and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushInTheBackgroundNotifiesAndItsTapOpensTheTargetPage() {
        final MainActivity activity = AppHost.startApp();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        final Bundle push = push("{\"id\":\"p1\",\"action\":{\"name\":\"openUrl\",\"params\":{\"url\":\"mobile/private.html\"}}}");

        // While the activity is in the foreground, the message posts no notification.
        listener.onMessageReceived("gcm", push);
        assertEquals(0, shadowOf(notifications).size());

        // performPause puts the activity in the background, so the same message now posts a
        // notification.
        callInstanceMethod(activity, "performPause");
        listener.onMessageReceived("gcm", push);
        final Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // A tap is simulated by handing the notification's saved intent to the activity as a new
        // intent and then resuming it; the target page is expected within 10 seconds.
        getInstrumentation().callActivityOnNewIntent(activity, shadowOf(notification.contentIntent).getSavedIntent());
        callInstanceMethod(activity, "performResume", from(boolean.class, false), from(String.class, "tap"));
        assertTrue(AppHost.idleUntil(() -> (PORTAL + "private.html").equals(currentUrl(activity)), Duration.ofSeconds(10)));

        // No Play Services here: the registration service is not started, and getToken has no token to answer with.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(BXGCMIntentService.class.getName(), started.getComponent().getClassName());
        }
        // getToken, called in the argument form the page sends, is expected to evaluate nothing
        // back.
        assertNull(AppHost.exec(AppHost.currentWebView(activity), "getToken", "[\"{\\\"callback\\\":3}\"]"));
    }

    @Test
    public void pushTappedWhileTheAppWasNotRunningOpensOnceTheMenuHasLoaded() {
        // Clearing the running instance makes the listener post the notification as if the app
        // were not running.
        AppActivity.instance = null;
        Robolectric.setupService(NotificationListener.class).onMessageReceived("gcm",
                push("{\"action\":{\"name\":\"openUrl\",\"params\":{\"url\":\"mobile/right.html\"}}}"));
        final Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);

        // The portal is started and the app launched without the startApp shortcut, so the
        // notification's intent can be set before the main page loads index.html.
        AppHost.startPortal();
        final MainActivity activity = AppHost.launch();
        activity.setIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(AppHost.idleUntil(() -> (PORTAL + "index.html").equals(currentUrl(activity)), Duration.ofSeconds(30)));

        final WebView menu = (WebView) activity.drawerController.getLeft().cordovaWebView().getView();
        // Signalling that the menu finished loading left.html is what lets the pending push open
        // right.html.
        shadowOf(menu).getWebViewClient().onPageFinished(menu, PORTAL + "left.html");
        assertTrue(AppHost.idleUntil(() -> (PORTAL + "right.html").equals(currentUrl(activity)), Duration.ofSeconds(10)));
    }

    @Test
    public void openDocumentDownloadsWithTheSessionOrTheStoredAccountAndReusesTheFileWhileItsEtagHolds() throws Exception {
        // Without the storage permission, each launch asks for it in its own window (a refusal ends the request).
        for (int launch = 0; launch < 2; launch++) {
            // Two launches, each expected to request only the storage permission; the denial is
            // passed back with the helper's request code so the request ends.
            final MainActivity shown = AppHost.startApp();
            AppHost.exec(AppHost.currentWebView(shown), "openDocument", "[\"{\\\"url\\\":\\\"mobile/files/report.txt\\\"}\"]");
            final String[] asked = shadowOf(shown).getLastRequestedPermission().requestedPermissions;
            assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
            shown.onRequestPermissionsResult(RuntimePermissionHelper.RC_STORAGE_PERMISSION, asked, new int[] {PackageManager.PERMISSION_DENIED});
        }
        final MainActivity activity = AppHost.startApp();
        // A real portal session cookie lets the first downloads go through with the session.
        CookieManager.getInstance().setCookie(PORTAL, signIn("olga", "olga123424242"));
        // Storage is granted and mounted, and a viewer is registered for VIEW of text/plain and
        // text/html in the default category, so the document's intent resolves.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.TextViewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        final IntentFilter text = new IntentFilter(Intent.ACTION_VIEW);
        text.addDataType("text/plain");
        text.addDataType("text/html");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, text);

        // The intent is expected to view a local file named like the remote one, typed text/plain,
        // holding the downloaded text.
        final Intent opened = openDocument(activity, "report.txt");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
        final File file = new File(opened.getData().getPath());
        assertEquals("report.txt", file.getName());
        assertTrue(FileUtils.readFileToString(file, StandardCharsets.UTF_8).startsWith("Quarterly report\n"));

        // Overwriting the local copy and opening again returns the same file with "kept" still in
        // it, so the second open reused the file instead of downloading again.
        FileUtils.writeStringToFile(file, "kept", StandardCharsets.UTF_8);
        assertEquals(file, new File(openDocument(activity, "report.txt").getData().getPath()));
        assertEquals("kept", FileUtils.readFileToString(file, StandardCharsets.UTF_8));

        // With cookies gone, only the stored account name and password are left to sign in with
        // for the next download.
        CookieManager.getInstance().removeAllCookies(null);
        activity.mPref.setUserName("ivan");
        activity.mPref.setPassword("ivan123");
        final Intent handbook = openDocument(activity, "handbook.html");
        assertEquals("text/html", handbook.getType());
        assertTrue(FileUtils.readFileToString(new File(handbook.getData().getPath()), StandardCharsets.UTF_8).contains("Employee handbook"));
    }

    @Test
    public void barcodeScannerHandsTheFirstCodeInTheCameraPreviewToThePage() throws Exception {
        final MainActivity activity = AppHost.startApp();
        // Camera permission is granted first, so the scanner is expected to start at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppHost.exec(AppHost.currentWebView(activity), "openBarCodeScanner", "[\"{\\\"callback\\\":9}\"]");
        final ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is built from the intent it was started with, so its result goes back to
        // that request.
        final BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan.intent).setup().get();
        final Camera camera = startPreview(scanner);
        // The QR text holds a CRLF; the callback below is expected to carry it as a single \n,
        // with canceled '0'.
        shadowOf(camera).invokePreviewCallback(frame(camera, new QRCodeWriter().encode("INV-42\r\nroom 5", BarcodeFormat.QR_CODE, 200, 200)));
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("window.app.CallBackExecute('9',{format: 'QR_CODE', text: \"INV-42\\nroom 5\", canceled: '0'});", lastScript(activity));

        // A frame without a code is no answer; back then closes the scanner with nothing scanned.
        AppHost.exec(AppHost.currentWebView(activity), "openBarCodeScanner", "[\"{\\\"callback\\\":10}\"]");
        final Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        final BarcodeCaptureActivity empty = Robolectric.buildActivity(BarcodeCaptureActivity.class, again).setup().get();
        final Camera blank = startPreview(empty);
        shadowOf(blank).invokePreviewCallback(frame(blank, null));
        assertFalse(empty.isFinishing());
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        shadowOf(activity).receiveResult(again, shadowOf(empty).getResultCode(), shadowOf(empty).getResultIntent());
        assertEquals("window.app.CallBackExecute('10',{format: '', text: \"\", canceled: '1'});", lastScript(activity));
    }

    @Test
    public void sendServiceRepeatsSendingThePagesDataToThePortalUntilStopped() throws Exception {
        final MainActivity activity = AppHost.startApp();
        // A value unique to this run, so the portal's last record can be told apart from earlier
        // runs.
        final String run = String.valueOf(System.nanoTime());
        AppHost.exec(AppHost.currentWebView(activity), "startSendService",
                "[\"{\\\"period\\\":60000,\\\"url\\\":\\\"" + PORTAL + "send\\\",\\\"data\\\":{\\\"lat\\\":\\\"55.75\\\",\\\"run\\\":\\\"" + run + "\\\"}}\"]");
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The period from the page becomes the repeat interval, 60000 ms, on an RTC_WAKEUP alarm.
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60000, alarm.getIntervalMs());

        // The alarm is not fired; its saved intent is handed to the service and onHandleIntent is
        // called directly by reflection to do one send.
        final Intent send = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SendPeriodicDataService.class.getName(), send.getComponent().getClassName());
        callInstanceMethod(Robolectric.buildIntentService(SendPeriodicDataService.class, send).create().get(),
                "onHandleIntent", from(Intent.class, send));
        // The portal's send/last answers with the last request it got: its method and the data it
        // carried.
        final JSONObject last = new JSONObject(IOUtils.toString(new URL(PORTAL + "send/last").openStream(), StandardCharsets.UTF_8));
        assertEquals("POST", last.getString("method"));
        assertEquals(run, last.getJSONObject("data").getString("run"));
        assertEquals("55.75", last.getJSONObject("data").getString("lat"));

        // stopSendService removes every scheduled alarm.
        AppHost.exec(AppHost.currentWebView(activity), "stopSendService", "[\"{}\"]");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Started again with other data, the service sends the new data.
        AppHost.exec(AppHost.currentWebView(activity), "startSendService",
                "[\"{\\\"url\\\":\\\"" + PORTAL + "send\\\",\\\"data\\\":{\\\"lat\\\":\\\"59.93\\\"}}\"]");
        // Started again without a period, an alarm is still scheduled, and one run sends the new
        // lat value.
        final Intent again = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        callInstanceMethod(Robolectric.buildIntentService(SendPeriodicDataService.class, again).create().get(),
                "onHandleIntent", from(Intent.class, again));
        final JSONObject next = new JSONObject(IOUtils.toString(new URL(PORTAL + "send/last").openStream(), StandardCharsets.UTF_8));
        assertEquals("59.93", next.getJSONObject("data").getString("lat"));

        // Started with no data, it is still scheduled.
        AppHost.exec(AppHost.currentWebView(activity), "stopSendService", "[\"{}\"]");
        AppHost.exec(AppHost.currentWebView(activity), "startSendService", "[\"{\\\"url\\\":\\\"" + PORTAL + "send\\\"}\"]");
        assertEquals(SendPeriodicDataService.class.getName(),
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newVersionClearsTheWebAppCacheButKeepsTheSession() throws Exception {
        // The web view's application cache sits beside the cache directory under the app's data
        // directory.
        final File appCache = new File(app.getCacheDir().getParent(), "app_webview/Application Cache/index");
        FileUtils.writeStringToFile(appCache, "cached", StandardCharsets.UTF_8);
        // A stored last version of "0.9" that differs from the package's versionName makes startup
        // clear the cache, store the current version and keep the session cookie.
        new Pref(app).setLastVersion("0.9");
        CookieManager.getInstance().setCookie(PORTAL, "PHPSESSID=s1");

        final MainActivity activity = AppHost.startApp();
        assertFalse(appCache.exists());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, activity.mPref.getLastVersion());
        assertTrue(CookieManager.getInstance().getCookie(PORTAL).contains("PHPSESSID=s1"));

        // On a second start the stored version already matches, so a newly written cache file
        // stays.
        FileUtils.writeStringToFile(appCache, "cached", StandardCharsets.UTF_8);
        AppHost.startApp();
        assertTrue(appCache.exists());
    }

    /** The session cookie the portal sets on a sign-in, as the web view keeps it. */
    private static String signIn(String login, String password) throws Exception {
        // Posts to checkout/ with a Basic Authorization header holding base64 of "login:password"
        // and expects 200.
        final HttpURLConnection post = (HttpURLConnection) new URL(PORTAL + "checkout/").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8)));
        assertEquals(HttpURLConnection.HTTP_OK, post.getResponseCode());
        // Keeps only the name=value part of Set-Cookie, before the first ';', as a cookie string
        // for CookieManager.
        return post.getHeaderField("Set-Cookie").split(";")[0];
    }

    private static Intent openDocument(MainActivity activity, String file) {
        AppHost.exec(AppHost.currentWebView(activity), "openDocument", "[\"{\\\"url\\\":\\\"mobile/files/" + file + "\\\"}\"]");
        // Waits up to 20 seconds for the download to start an activity, then takes it, so the next
        // call sees only its own.
        assertTrue(AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, Duration.ofSeconds(20)));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates the scanner's preview surface, as the window does, and returns the camera it started. */
    private static Camera startPreview(BarcodeCaptureActivity scanner) {
        // The preview surface is expected as the first child of the content view.
        final SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Telling each callback the surface exists is what makes the scanner start its camera
        // source.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read by reflection from the scanner's camera source.
        return getField(getField(scanner, "cameraSource"), "camera");
    }

    /** An NV21 preview frame of the camera's size: white, with the code (if any) in black at its top left. */
    private static byte[] frame(Camera camera, BitMatrix code) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final int pixels = size.width * size.height;
        // NV21 holds a full luma plane plus interleaved chroma at quarter resolution: for 640x480,
        // 307200 luma bytes and 153600 chroma bytes, 460800 in all.
        final byte[] nv21 = new byte[pixels * 3 / 2];
        // Luma 255 is white, and chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(nv21, 0, pixels, (byte) 255);
        Arrays.fill(nv21, pixels, nv21.length, (byte) 128);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only luma is set, at row y and column x of the preview width, so a dark
                    // module is a black pixel at the top left.
                    nv21[y * size.width + x] = 0;
                }
            }
        }
        return nv21;
    }

    private static String lastScript(MainActivity activity) {
        // The condition is never true, so this is a fixed 300 ms wait that lets pending work run;
        // its result is ignored.
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        return shadowOf((WebView) AppHost.currentWebView(activity).getView()).getLastEvaluatedJavascript();
    }

    private static String currentUrl(MainActivity activity) {
        // null while there is no navigator or no current page, so idleUntil can poll it during
        // startup without throwing.
        return activity.getNavigator() != null && activity.getNavigator().getCurrentWebPage().isDefined()
                ? AppHost.loadedUrl((WebView) AppHost.currentWebView(activity).getView()) : null;
    }

    private static Bundle push(String messageParams) {
        // The bundle the listener receives: the notification text and the JSON action parameters
        // under messageParams.
        final Bundle data = new Bundle();
        data.putString("contentText", "New task");
        data.putString("messageParams", messageParams);
        return data;
    }
}
