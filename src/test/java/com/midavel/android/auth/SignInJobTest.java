/*
 * Drives sign-in end to end in Robolectric against a local portal served for HttpClientTestRunner
 * tests, working through the static views of NativeAuthForm. Each test starts AuthActivity through
 * startAuth, which resets process-wide singletons and rebinds the form's static fields to the new
 * activity. The test then types with fill, clicks, and waits with idle until background work shows
 * a dialog, stores an account or loads the portal's index page. The helpers are public or
 * package-level because SignUpJobTest reuses them. Every wait goes through AppHost.idleUntil, and
 * pause is a fixed-length wait.
 */
package com.midavel.android.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.midavel.android.AppActivity;
import com.midavel.android.Pref;
import com.midavel.android.R;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.app.AuthActivity;
import com.midavel.android.classes.JSPageContent;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.offline.OfflineManager;
import com.midavel.android.popup_notifications.PopupNotificationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.HttpClientTestRunner;
import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With Conscrypt off, Robolectric keeps the JVM's own TLS provider, so the trustStore system
 * properties decide which certificates are trusted.
 */
@RunWith(HttpClientTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInJobTest {

    /**
     * Ends with a slash. Addresses typed without it (as in the first test) are still stored as
     * exactly this string, so the app adds the slash.
     */
    public static final String PORTAL = "http://127.0.0.1:8085/mobile/";

    @Test
    public void theFormChecksItsFieldsSignsInAndStartsThePortal() {
        // An intent with no data: a plain start, not an invitation or a confirmation link.
        final AuthActivity activity = startAuth(new Intent());
        // The sign-in caption among the visible texts shows that the form is bound to this
        // activity.
        assertTrue(AppHost.visibleTexts(NativeAuthForm.view).contains(activity.getString(R.string.sign_in)));

        // The server field is shown by "add portal"; an empty login is refused by the form itself,
        // an empty server (read as "/") by the address check.
        click(NativeAuthForm.addServerContainer);
        // The field appears after the click has been handled, so the check polls.
        assertTrue(idle(() -> NativeAuthForm.isServerFieldVisible()));
        fill("http://127.0.0.1:8085/mobile", "", "ivan123");
        assertMessage(activity.getString(R.string.errorAllFieldsMustBeFilled));
        fill("", "ivan", "ivan123");
        assertMessage(activity.getString(R.string.errorInvalidUrlFormat));

        // A wrong password: the portal's failed status gives the form's message.
        fill("http://127.0.0.1:8085/mobile", "ivan", "wrong");
        // The address and login pass the form's checks, so this message comes from the portal's
        // answer.
        assertMessage(activity.getString(R.string.auth_error_status_fail));

        // Success stores the account and starts the portal.
        fill("http://127.0.0.1:8085/mobile", "ivan", "ivan123");
        // Waits until the current page's loaded URL is the portal's index page.
        assertTrue(idle(() -> mainPageUrl(activity).equals(PORTAL + "index.html")));
        final UserAccount stored = AccountStorage.fromPreferences();
        assertEquals("ivan", stored.login);
        assertEquals(PORTAL, stored.serverUrl.toString());
        // One account after two attempts, so a failed attempt stores nothing.
        assertEquals(1, AccountStorage.getAccounts().size());
        assertTrue(activity.mPref.getAuthStatus());
    }

    /** As on a device: one process, the launcher first; its page asks for the sign-in screen twice. */
    @Test
    public void signingInFromTheLaunchersPageOpensThePortalInTheSignInScreen() {
        final MainActivity main = AppHost.startApp();
        final AuthActivity first = showAuthForm(main);
        // The form is built when the process first shows it: for this activity.
        bindForm(first);
        // Lets the activity's start-up work settle before the form is used.
        pause(Duration.ofSeconds(1));
        click(NativeAuthForm.addServerContainer);
        fill(PORTAL, "ivan", "ivan123");
        assertTrue(idle(() -> mainPageUrl(first).equals(PORTAL + "index.html")));

        // Back returns to the launcher; the next time the stored account signs in at once.
        first.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the sign-in screen finishes it and returns to the launcher.
        assertTrue(first.isFinishing());
        final AuthActivity second = showAuthForm(main);
        // No fill here: the stored account signs in without the form.
        assertTrue(idle(() -> mainPageUrl(second).equals(PORTAL + "index.html")));
    }

    /** The stand-in's https address: its certificate is trusted only when the user says so. */
    @Test
    public void anUntrustedCertificateIsAskedAboutAndStoredWhenTrusted() {
        // The JVM's own trust, not the tests' one that trusts the stand-in (HttpClientTestRunner).
        final String tests = System.clearProperty("javax.net.ssl.trustStore");
        // clearProperty returns the previous values, which the finally block restores so the later
        // tests' trust is kept.
        final String password = System.clearProperty("javax.net.ssl.trustStorePassword");
        try {
            final AuthActivity activity = startAuth(new Intent());
            click(NativeAuthForm.addServerContainer);
            // https on the default port of the same host.
            final String https = "https://127.0.0.1/mobile/";
            fill(https, "ivan", "ivan123");
            // An unknown certificate leads to a question, not straight to a failure.
            assertTrue(idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
            // The message names the host that presented the certificate.
            assertEquals(activity.getString(R.string.trustCertificateDialog_message, "127.0.0.1"),
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            // Declining ends the attempt with no account stored.
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
            assertTrue(AccountStorage.isEmpty());

            // A declined certificate is not remembered, so the second attempt asks again.
            fill(https, "ivan", "ivan123");
            assertTrue(idle(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            assertTrue(idle(() -> mainPageUrl(activity).equals(https + "index.html")));
            // Trusting writes the certificate into keystore.bks in the app's files directory, so
            // the file is not empty.
            assertTrue(new File(activity.getFilesDir(), "keystore.bks").length() > 0);
        }
        finally {
            System.setProperty("javax.net.ssl.trustStore", tests);
            System.setProperty("javax.net.ssl.trustStorePassword", password);
        }
    }

    @Test
    public void thePortalsCaptchaAndOneTimeCodeAreAskedForInADialog() {
        final AuthActivity activity = startAuth(new Intent());
        click(NativeAuthForm.addServerContainer);

        // After three wrong passwords the portal wants a captcha: its image is loaded into the dialog.
        final String login = "guest" + System.nanoTime();
        for (int i = 0; i < 2; i++) {
            fill(PORTAL, login, "wrong");
            assertMessage(activity.getString(R.string.auth_error_status_fail));
        }
        // The third wrong password brings the captcha dialog instead of a message box.
        fill(PORTAL, login, "wrong");
        final Dialog captcha = awaitDialog();
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.captchaForm).getVisibility());
        // The dialog has both a captcha section and a one-time code field; only the captcha
        // section is shown here.
        assertEquals(View.GONE, captcha.findViewById(R.id.otpKey).getVisibility());
        // The captcha image is fetched in the background, so the check polls until the drawable is
        // set.
        assertTrue(idle(() -> ((ImageView) captcha.findViewById(R.id.captchaImage)).getDrawable() != null));
        click(captcha.findViewById(R.id.btnCancel));

        // olga's password needs her one-time code: the dialog sends it appended, and the app
        // password the portal gives back is stored instead of the password.
        fill(PORTAL, "olga", "olga123");
        // The same dialog, now with the captcha section hidden and the code field in use.
        final Dialog otp = awaitDialog();
        assertEquals(View.GONE, otp.findViewById(R.id.captchaForm).getVisibility());
        ((EditText) otp.findViewById(R.id.otpKey)).setText("424242");
        click(otp.findViewById(R.id.btnSubmit));
        assertTrue(idle(() -> mainPageUrl(activity).equals(PORTAL + "index.html")));
        final UserAccount stored = AccountStorage.fromPreferences();
        assertEquals("olga", stored.login);
        // Twenty-four lowercase hex digits, not the typed password; the assertion message shows
        // the stored value.
        assertTrue(stored.password, stored.password.matches("[0-9a-f]{24}"));
    }

    @Test
    public void aPageAnsweringFailedSignsInAgainWithTheStoredAccountAndReloads() throws Exception {
        // Stored before the start, so the activity signs in by itself.
        storeAccount("ivan", "ivan123");
        final AuthActivity activity = startAuth(new Intent());
        assertTrue(idle(() -> mainPageUrl(activity).equals(PORTAL + "index.html")));
        // The web view behind the top page's Cordova fragment.
        final WebView page = (WebView) activity.getNavigator().getCurrentWebPage().get().getFragment().cordovaWebView().getView();
        // The page-content JavaScript interface through which the page hands its HTML to the app.
        final JSPageContent content = (JSPageContent) shadowOf(page).getJavascriptInterface("BitrixPageContent");

        // The session is gone and the page shows the portal's {"status":"failed"}; the page hands
        // its HTML over. (Loaded here with a header, so that the reload, which loads it without, shows.)
        CookieManager.getInstance().removeAllCookies(null);
        // The empty Cookie header makes the shadow record extra headers, so when
        // getLastAdditionalHttpHeaders later becomes null, the page has been reloaded.
        page.loadUrl(PORTAL + "private.html", Collections.singletonMap("Cookie", ""));
        // Fetched with no cookies, so the body is the portal's failed answer.
        final String expired = fetch("GET", PORTAL + "private.html", null);
        // Hands the failed answer over as the page would; this triggers a sign-in with the stored
        // account.
        content.parse(expired);
        assertTrue(idle(() -> shadowOf(page).getLastAdditionalHttpHeaders() == null));
        assertEquals(PORTAL + "private.html", AppHost.loadedUrl(page));
        // The renewed session's cookie; fetching with it reaches the protected page.
        final String session = CookieManager.getInstance().getCookie(PORTAL);
        assertTrue(fetch("GET", PORTAL + "private.html", session).contains("Only signed-in employees"));

        // The reloaded page hands over its HTML and stays.
        content.parse(fetch("GET", PORTAL + "private.html", session));
        // A fixed wait, since "stays" can only be checked as the absence of another load.
        pause(Duration.ofSeconds(1));
        assertEquals(PORTAL + "private.html", AppHost.loadedUrl(page));
        // A page that answers failed again right after its renewal shows the unreachable page
        // instead of renewing over and over.
        page.loadUrl(PORTAL + "private.html", Collections.singletonMap("Cookie", ""));
        // The first failed answer after a reload renews the session again.
        content.parse(expired);
        assertTrue(idle(() -> shadowOf(page).getLastAdditionalHttpHeaders() == null));
        // A second failed answer right after that renewal gives up instead of renewing.
        content.parse(expired);
        assertTrue(idle(() -> "file:///android_asset/www/unreach.html".equals(AppHost.loadedUrl(page))));

        // When the stored account no longer signs in, the unreachable page is shown instead.
        page.loadUrl(PORTAL + "private.html");
        // The current account is replaced with one the portal rejects, so the renewal fails.
        activity.mPref.setAccount(new UserAccount(Authorization.AuthType.MANUAL, new URL(PORTAL), "nobody", "wrong"));
        content.parse(expired);
        assertTrue(idle(() -> "file:///android_asset/www/unreach.html".equals(AppHost.loadedUrl(page))));
    }

    @Test
    public void aSignInPostponedForWantOfNetworkRunsWhenTheNetworkReturns() throws Exception {
        storeAccount("ivan", "ivan123");
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored later.
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network: the app sees itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final AuthActivity activity = startAuth(new Intent());
        assertMessage(activity.getString(R.string.auth_error_no_connection));
        // No cookie for the portal, so the postponed sign-in never reached it.
        assertEquals(null, CookieManager.getInstance().getCookie(PORTAL));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The broadcast the app listens for to learn that the connection changed; setting the
        // network alone does not notify it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls until the session cookie is written, counting a read that clashes with the writing
        // thread as not yet.
        assertTrue(idle(() -> {
            try {
                return String.valueOf(CookieManager.getInstance().getCookie(PORTAL)).contains("PHPSESSID");
            }
            catch (java.util.ConcurrentModificationException stillBeingWritten) {
                // Robolectric's cookie store is not safe to read while the sign-in thread writes it.
                return false;
            }
        }));
    }

    /** The sign-in service is https on a host the code names, the stand-in here (HttpClientTestRunner). */
    @Test
    public void socialSignInEndsInTheSdksCallbacksOrGivesAnAccountPerProfile() throws Exception {
        final AuthActivity activity = startAuth(new Intent());

        // The service gives each SDK its client id and scope; with no SDK app here each login ends
        // cancelled or failed, and the form says so.
        final Object[][] networks = {{R.id.facebook, "facebook"}, {R.id.vkontakte, "vkontakte"}, {R.id.google, "google"}};
        for (Object[] network : networks) {
            click(NativeAuthForm.view.findViewById((Integer) network[0]));
            // Each login ends in the same formatted message, with the network's name filled in.
            assertMessage(String.format(activity.getString(R.string.auth_error_into_social), network[1]));
        }

        // The token an SDK's login hands on, sent to the service: one it does not know.
        SocialNetworksAuthorization.requestProfilesFromNetwork(activity,
                SocialNetworksAuthorization.makeUrlForNetwork("Facebook", "nobody"), "facebook", null);
        assertMessage(String.format(activity.getString(R.string.auth_error_into_social), "facebook"));

        // ivan's token: his portal becomes a social account with the service's app password, and
        // choosing it in the list signs in there (with the one-time code headers) and starts it.
        SocialNetworksAuthorization.requestProfilesFromNetwork(activity,
                SocialNetworksAuthorization.makeUrlForNetwork("Facebook", "fb-token-ivan"), "facebook", null);
        // The known token adds exactly one account, for the single portal its profile belongs to.
        assertTrue(idle(() -> AccountStorage.getAccounts().size() == 1));
        final UserAccount account = AccountStorage.getAccounts().get(0);
        assertEquals(Authorization.AuthType.SOCIAL, account.accountType);
        assertEquals("ivan", account.login);
        assertEquals(PORTAL, account.serverUrl.toString());
        tapAccount(activity, "ivan");
        assertTrue(idle(() -> mainPageUrl(activity).equals(PORTAL + "index.html")));
        // The chosen account becomes the current one, equal to the stored social account.
        assertEquals(account, AccountStorage.fromPreferences());
    }

    /** Taps the account in the account list on top. */
    public static void tapAccount(AppActivity activity, String login) {
        // The account list appears asynchronously and must be both present and shown.
        assertTrue(idle(() -> activity.findViewById(R.id.accountList) != null && activity.findViewById(R.id.accountList).isShown()));
        final ListView list = activity.findViewById(R.id.accountList);
        // Linear search by login; the click uses a fresh item view from the adapter, with position
        // and id both i.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((UserAccount) list.getAdapter().getItem(i)).login.equals(login)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                pause(Duration.ofMillis(200));
                return;
            }
        }
        // No item with that login fails the test.
        throw new AssertionError("no account " + login);
    }

    /** Stores the account as the current one, as a sign-in before this start did. */
    public static UserAccount storeAccount(String login, String password) throws MalformedURLException {
        // A manual account on the local portal.
        final UserAccount account = new UserAccount(Authorization.AuthType.MANUAL, new URL(PORTAL), login, password);
        // AccountStorage is set up with the application before accounts are added to it.
        AccountStorage.init(RuntimeEnvironment.getApplication());
        AccountStorage.addOrUpdate(account);
        // Marks it as the current account in preferences, which a start reads to sign in without
        // the form.
        new Pref(RuntimeEnvironment.getApplication()).setAccount(account);
        return account;
    }

    /** What the portal answers, as the web view (GET, with its cookies) or a service call (POST) gets it. */
    static String fetch(String method, String url, String cookies) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // With null cookies, no Cookie header is sent.
        if (cookies != null) connection.setRequestProperty("Cookie", cookies);
        // Reads the whole body as UTF-8 and closes the stream. An error status makes
        // getInputStream throw an IOException.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The captcha / one-time code dialog (a plain Dialog; message boxes are AlertDialogs). */
    static Dialog awaitDialog() {
        // AlertDialog is a subclass of Dialog, so it is excluded by type to tell the code dialog
        // from message boxes.
        assertTrue(idle(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog)
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** Calls the page's showAuthForm and starts the AuthActivity it asks for, over the launcher. */
    private static AuthActivity showAuthForm(MainActivity main) {
        // Calls the page's showAuthForm with no arguments through the app's JavaScript bridge.
        AppHost.exec(AppHost.currentWebView(main), "showAuthForm", "[]");
        // The intent comes from the launcher's shadow, so the sign-in activity is started as the
        // app asked for it.
        final ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(main).getNextStartedActivity());
        // Not the task root, because it sits over the launcher in the same task.
        shadowOf(auth.get()).setIsTaskRoot(false);
        // setup runs create, start and resume.
        auth.setup();
        return auth.get();
    }

    /** AuthActivity as started by the system, with the sign-in form bound to it. */
    public static AuthActivity startAuth(Intent intent) {
        // The portal must be running before the activity starts, because the activity may sign in
        // at once.
        AppHost.startPortal();
        // As AppHost.launch does: what the app keeps for the process, holding the first activity
        // and its fragments, is made anew.
        try {
            // Nulls each singleton's instance field, so the next use builds it anew for this
            // activity.
            for (Class<?> singleton : new Class<?>[] {OfflineManager.class, PopupNotificationsManager.class}) {
                final Field instance = singleton.getDeclaredField("uniqueInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // Drops the cached top-most fragments, which hold the previous activity's fragments.
            final Field fragments = TopmostFragments.class.getDeclaredField("instances");
            fragments.setAccessible(true);
            ((Map<?, ?>) fragments.get(null)).clear();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // setup runs the full start, and bindForm follows it.
        final AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        bindForm(activity);
        // Lets start-up work, such as an automatic sign-in, begin before the test acts.
        pause(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * NativeAuthForm builds its form once per process from the first activity; each test is a new
     * process for the app, so the form is built again for this test's activity.
     */
    static void bindForm(AppActivity activity) {
        // A new form inflated in this activity's context.
        final View form = LayoutInflater.from(activity).inflate(R.layout.auth_form, null);
        for (Field field : NativeAuthForm.class.getDeclaredFields()) {
            // Only static, non-final fields are rebound.
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            try {
                // The old value decides the replacement: "view" gets the new root; another View is
                // replaced by the view with its id in the new form; activity and inflater fields
                // are pointed at this activity. Null values and other types are left unchanged.
                final Object old = field.get(null);
                if (field.getName().equals("view")) field.set(null, form);
                else if (old instanceof View) field.set(null, form.findViewById(((View) old).getId()));
                else if (old instanceof AppActivity) field.set(null, activity);
                else if (old instanceof LayoutInflater) field.set(null, LayoutInflater.from(activity));
            }
            catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Sets all three fields each time, so values from an earlier attempt never linger, and then
     * presses save.
     */
    static void fill(String server, String login, String password) {
        NativeAuthForm.edTxtServer.setText(server);
        NativeAuthForm.edTxtLogin.setText(login);
        NativeAuthForm.edTxtPassword.setText(password);
        click(NativeAuthForm.view.findViewById(R.id.buttonSave));
    }

    /**
     * Reads the current text of a form field by id.
     */
    public static String formField(int id) {
        return ((EditText) NativeAuthForm.view.findViewById(id)).getText().toString();
    }

    public static void click(View view) {
        // performClick returns true only when a click listener handled it. The pause then lets the
        // handlers run.
        assertTrue(view.performClick());
        pause(Duration.ofMillis(200));
    }

    /** Waits for the message box with this text and closes it. */
    public static void assertMessage(String message) {
        // Waits for a shown message box with exactly this text. The positive button then closes
        // it, so the next call waits for a new box.
        assertTrue(message, idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pause(Duration.ofMillis(200));
    }

    /** The URL loaded into the page on top. */
    public static String mainPageUrl(AppActivity activity) {
        // Returns an empty string when there is no navigator or no page, so conditions can call
        // equals without null checks.
        return activity.getNavigator() == null ? "" : activity.getNavigator().getCurrentWebPage()
                .map(page -> AppHost.loadedUrl((WebView) page.getFragment().cordovaWebView().getView())).getOrElse("");
    }

    public static boolean idle(BooleanSupplier condition) {
        // Polls up to 20 seconds and returns false if the condition never holds.
        return AppHost.idleUntil(condition, Duration.ofSeconds(20));
    }

    static void pause(Duration duration) {
        // The condition is never true, so the full duration passes while queued work runs.
        AppHost.idleUntil(() -> false, duration);
    }
}
