package com.midavel.android.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.app.AuthActivity;
import com.midavel.android.fragments.TopmostFragments;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.HttpClientTestRunner;

import static com.midavel.android.auth.SignInJobTest.PORTAL;
import static com.midavel.android.auth.SignInJobTest.assertMessage;
import static com.midavel.android.auth.SignInJobTest.click;
import static com.midavel.android.auth.SignInJobTest.fetch;
import static com.midavel.android.auth.SignInJobTest.fill;
import static com.midavel.android.auth.SignInJobTest.idle;
import static com.midavel.android.auth.SignInJobTest.mainPageUrl;
import static com.midavel.android.auth.SignInJobTest.startAuth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sign-up and joining start from an invitation link (AuthActivity, portalsignup:), which opens the
 * account list. The link's joining parameters are read nowhere in the code, so the tests set the
 * joining state it would carry. The sign-in network and the sign-up confirmation are https on
 * hosts the code names, the stand-in here (HttpClientTestRunner); the sign-up service's host is
 * not one the tests resolve, so the sign-up request the app builds is sent to the stand-in over
 * http and its answer handed back to the app.
 */
@RunWith(HttpClientTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignUpJobTest {

    @Test
    public void theSignUpFormChecksItsFieldsAndTheMailsLinkConfirmsTheSignUp() throws Exception {
        final AuthActivity activity = startAuth(new Intent(Intent.ACTION_VIEW, Uri.parse("portalsignup://invite")));
        NativeAuthForm.showAuthFormForJoining("127.0.0.1:8085");
        idle(() -> NativeAuthForm.view.findViewById(R.id.buttonSignup).isShown());
        click(NativeAuthForm.view.findViewById(R.id.buttonSignup));
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpInputForm.class)));

        final String email = "maria" + System.nanoTime() + "@example.com";
        signUp("Volkova", "", email, "maria123", "maria123");
        assertMessage(activity.getString(R.string.signup_error_empty_field));
        signUp("Volkova", "Maria", email, "maria123", "maria321");
        assertMessage(activity.getString(R.string.signup_error_pass_not_equal));
        signUp("Volkova", "Maria", email, "maria123", "maria123");
        assertMessage(activity.getString(R.string.signup_error_not_agree_terms));

        // The multipart request the form's values make; the service's OK leads to the verify screen.
        final SignUpUser request = new SignUpUser(activity, "Volkova", "Maria", email, "maria123", "", "", null);
        request.onPreExecute();
        request.handleResponse(new JSONObject(send(request)));
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpVerifyForm.class) && !TopmostFragments.isShowing(SignUpInputForm.class)));
        assertTrue(((TextView) SignUp.inflatedView.findViewById(R.id.email_verification)).getText().toString().contains(email));

        // The same e-mail again: the service's error message is shown.
        final SignUpUser again = new SignUpUser(activity, "Volkova", "Maria", email, "maria123", "", "", null);
        again.onPreExecute();
        again.handleResponse(new JSONObject(send(again)));
        assertMessage("This e-mail is already registered");

        // The link in the confirmation mail opens the app and confirms the sign-up; the confirm
        // screen leads to the joining sign-in for the link's portal, where the new user signs in.
        final String link = "portalsignup://confirm?" + fetch("GET", "http://127.0.0.1:8085/mail?to=" + email, null) + "&domain=127.0.0.1:8085";
        startAuth(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpConfirmForm.class)));
        assertEquals("127.0.0.1:8085", ((TextView) SignUp.inflatedView.findViewById(R.id.portal)).getText().toString());
        click(SignUp.inflatedView.findViewById(R.id.enter));
        fill("", email, "maria123");
        assertTrue(idle(() -> AccountStorage.getAccounts().stream().anyMatch(account -> account.login.equals(email))));

        // The same link again: its code is spent.
        startAuth(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertMessage(activity.getString(R.string.signup_error_unknown));
        // The portal starts afresh for the next tests, without the new employee.
        AppHost.stopPortal();
    }

    @Test
    public void joiningAPortalWaitsForApprovalOrEntersThePortal() throws Exception {
        final AuthActivity activity = startAuth(new Intent(Intent.ACTION_VIEW, Uri.parse("portalsignup://invite")));

        // An invitation that an administrator approves: the wait screen has no way in yet.
        join(activity, "guests-approve");
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpWaitForm.class) && !TopmostFragments.isShowing(SignUpJoinForm.class)));
        assertEquals(activity.getString(R.string.signup_wait_verification), waitText());
        assertEquals(View.INVISIBLE, SignUp.inflatedView.findViewById(R.id.enter_portal).getVisibility());
        click(activity.findViewById(R.id.close_signup));

        // An invitation that joins at once: "enter portal" signs in with the joined account.
        join(activity, "team-2024");
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpWaitForm.class) && waitText().contains("127.0.0.1")));
        click(SignUp.inflatedView.findViewById(R.id.enter_portal));
        assertTrue(idle(() -> mainPageUrl(activity).equals(PORTAL + "index.html")));
        assertEquals("admin", AccountStorage.fromPreferences().login);
    }

    /** Signing in to the network with admin's Google token while joining shows the join form; join. */
    private static void join(AuthActivity activity, String secret) {
        SignUpJoinForm.isJoinProcess = true;
        SignUpJoinForm.joiningPortal = PORTAL;
        SignUpJoinForm.joiningSecret = secret;
        SocialNetworksAuthorization.requestProfilesFromNetwork(activity,
                SocialNetworksAuthorization.makeUrlForNetwork("GoogleOAuth", "google-token-anna"), "google", null);
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpJoinForm.class)));
        click(SignUp.inflatedView.findViewById(R.id.join));
    }

    private static String waitText() {
        return ((TextView) SignUp.inflatedView.findViewById(R.id.wait_text)).getText().toString();
    }

    private static void signUp(String surname, String name, String email, String password, String confirm) {
        final View form = SignUp.inflatedView;
        ((EditText) form.findViewById(R.id.surname)).setText(surname);
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        ((EditText) form.findViewById(R.id.confirm)).setText(confirm);
        click(form.findViewById(R.id.start));
    }

    /** The app's sign-up request, sent to the stand-in's service over http. */
    private static String send(SignUpUser request) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8085/checkauth.php?"
                + request.request.getURI().getRawQuery()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", request.request.getFirstHeader("Content-Type").getValue());
        try (OutputStream out = connection.getOutputStream()) {
            request.request.getEntity().writeTo(out);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
