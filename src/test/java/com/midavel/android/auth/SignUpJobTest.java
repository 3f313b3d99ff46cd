/*
 * Tests sign-up and joining from portalsignup: invitation and confirmation links, reusing
 * SignInJobTest's helpers. Each flow starts AuthActivity with a VIEW intent through startAuth. The
 * test then fills screens reached through the static SignUp.inflatedView, which points at the last
 * sign-up screen shown, and waits for TopmostFragments to show the next screen. The confirmation
 * code is fetched from the local portal's mail endpoint and put into the link.
 */
package com.midavel.android.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.app.AuthActivity;
import com.midavel.android.fragments.TopmostFragments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.HttpClientTestRunner;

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
 * sign-in form for joining the link's portal. The sign-in network, the sign-up service and the
 * sign-up confirmation are https on hosts the code names: the stand-in here (HttpClientTestRunner).
 */
@RunWith(HttpClientTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignUpJobTest {

    @Test
    public void theSignUpFormChecksItsFieldsAndTheMailsLinkConfirmsTheSignUp() throws Exception {
        // The invitation link, which opens the sign-in form for joining its portal.
        final AuthActivity activity = startAuth(invite("team-2024"));
        // The sign-up button opens the input form.
        click(NativeAuthForm.view.findViewById(R.id.buttonSignup));
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpInputForm.class)));

        // A unique address per run, so the service's duplicate check does not reject addresses
        // from earlier runs.
        final String email = "maria" + System.nanoTime() + "@example.com";
        signUp("Volkova", "", email, "maria123", "maria123");
        assertMessage(activity.getString(R.string.signup_error_empty_field));
        signUp("Volkova", "Maria", email, "maria123", "maria321");
        assertMessage(activity.getString(R.string.signup_error_pass_not_equal));
        // The three cases show the order of the checks: empty fields before password equality, and
        // equality before the terms box, which was unchecked in all three.
        signUp("Volkova", "Maria", email, "maria123", "maria123");
        assertMessage(activity.getString(R.string.signup_error_not_agree_terms));

        // The sign-up service's OK leads to the verify screen.
        ((CheckBox) SignUp.inflatedView.findViewById(R.id.agree_terms)).setChecked(true);
        signUp("Volkova", "Maria", email, "maria123", "maria123");
        // The verify screen replaces the input screen.
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpVerifyForm.class) && !TopmostFragments.isShowing(SignUpInputForm.class)));
        assertTrue(((TextView) SignUp.inflatedView.findViewById(R.id.email_verification)).getText().toString().contains(email));

        // The same e-mail again: the service's error message is shown.
        new SignUpUser(activity, "Volkova", "Maria", email, "maria123", "", "", null).execute();
        assertMessage("This e-mail is already registered");

        // The link in the confirmation mail opens the app and confirms the sign-up; the confirm
        // screen leads to the joining sign-in for the link's portal, where the new user signs in
        // and joins the invitation's portal.
        final String link = "portalsignup://confirm?" + fetch("GET", "http://127.0.0.1:8085/mail?to=" + email, null) + "&domain=127.0.0.1:8085";
        // A new activity, as when the system opens the app from the link.
        startAuth(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpConfirmForm.class)));
        // The confirm screen shows the link's domain.
        assertEquals("127.0.0.1:8085", ((TextView) SignUp.inflatedView.findViewById(R.id.portal)).getText().toString());
        click(SignUp.inflatedView.findViewById(R.id.enter));
        // Server left empty: the portal comes from the link.
        fill("", email, "maria123");
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpJoinForm.class)));
        click(SignUp.inflatedView.findViewById(R.id.join));
        // An account for the new address is stored after joining.
        assertTrue(idle(() -> AccountStorage.getAccounts().stream().anyMatch(account -> account.login.equals(email))));

        // The same link again: its code is spent.
        startAuth(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // A spent code gives the generic sign-up error.
        assertMessage(activity.getString(R.string.signup_error_unknown));
        // The portal starts afresh for the next tests, without the new employee.
        AppHost.stopPortal();
    }

    @Test
    public void joiningAPortalWaitsForApprovalOrEntersThePortal() {
        // An invitation that an administrator approves: the wait screen has no way in yet.
        final AuthActivity activity = join("guests-approve");
        // The wait screen replaces the join screen.
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpWaitForm.class) && !TopmostFragments.isShowing(SignUpJoinForm.class)));
        assertEquals(activity.getString(R.string.signup_wait_verification), waitText());
        // INVISIBLE rather than GONE: the enter button keeps its place but cannot be used.
        assertEquals(View.INVISIBLE, SignUp.inflatedView.findViewById(R.id.enter_portal).getVisibility());
        // The close button is found on the activity, not in the sign-up view.
        click(activity.findViewById(R.id.close_signup));

        // An invitation that joins at once: "enter portal" signs in with the joined account.
        final AuthActivity next = join("team-2024");
        // For an invitation that joins at once, the wait text names the host.
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpWaitForm.class) && waitText().contains("127.0.0.1")));
        click(SignUp.inflatedView.findViewById(R.id.enter_portal));
        // Entering loads the https portal's index page.
        assertTrue(idle(() -> mainPageUrl(next).equals("https://127.0.0.1/mobile/index.html")));
        // The joined account becomes the current one.
        assertEquals("petr", AccountStorage.fromPreferences().login);
    }

    /** The invitation link to the stand-in's https address. */
    private static Intent invite(String secret) {
        // The domain has no port, so the invitation points at the https address.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("portalsignup://invite?secret=" + secret + "&domain=127.0.0.1&client_id=app-7"));
    }

    /** Opens the invitation, signs in to the network as petr, and joins on the join form it shows. */
    private static AuthActivity join(String secret) {
        final AuthActivity activity = startAuth(invite(secret));
        // Server left empty, as the invitation supplies the portal.
        fill("", "petr", "petr123");
        assertTrue(idle(() -> TopmostFragments.isShowing(SignUpJoinForm.class)));
        // Joining leads to the wait screen that each caller checks.
        click(SignUp.inflatedView.findViewById(R.id.join));
        return activity;
    }

    private static String waitText() {
        // Text of the wait screen currently held by SignUp.inflatedView.
        return ((TextView) SignUp.inflatedView.findViewById(R.id.wait_text)).getText().toString();
    }

    private static void signUp(String surname, String name, String email, String password, String confirm) {
        // Every field is set on each call, so values from a previous attempt never remain.
        final View form = SignUp.inflatedView;
        ((EditText) form.findViewById(R.id.surname)).setText(surname);
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        ((EditText) form.findViewById(R.id.confirm)).setText(confirm);
        // The start button submits the form.
        click(form.findViewById(R.id.start));
    }
}
