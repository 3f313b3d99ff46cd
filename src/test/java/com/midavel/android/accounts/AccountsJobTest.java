/*
 * Drives AuthActivity's account list through the portal pages under Robolectric, reusing
 * SignInJobTest's helpers. One test switches to an account on a second portal, logs out to the
 * list, deletes an account in edit mode, and opens another account in the form. The other checks
 * that MainActivity hands both account actions to AuthActivity.
 */
package com.midavel.android.accounts;

import android.content.Intent;
import android.widget.ListView;

import com.midavel.android.R;
import com.midavel.android.app.AuthActivity;
import com.midavel.android.auth.Authorization;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static com.midavel.android.auth.SignInJobTest.PORTAL;
import static com.midavel.android.auth.SignInJobTest.click;
import static com.midavel.android.auth.SignInJobTest.formField;
import static com.midavel.android.auth.SignInJobTest.idle;
import static com.midavel.android.auth.SignInJobTest.mainPageUrl;
import static com.midavel.android.auth.SignInJobTest.startAuth;
import static com.midavel.android.auth.SignInJobTest.storeAccount;
import static com.midavel.android.auth.SignInJobTest.tapAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {

    /** A second portal: the same stand-in under another host name, as its pages name themselves. */
    private static final String OTHER_PORTAL = "http://localhost:8085/mobile/";

    @Test
    public void theListSwitchesPortalsEditsAndRemovesAccounts() throws Exception {
        // Two accounts on different portals are stored before the activity starts, so the list
        // will show both.
        storeAccount("ivan", "ivan123");
        AccountStorage.addOrUpdate(new UserAccount(Authorization.AuthType.MANUAL, new URL(OTHER_PORTAL), "admin", "admin123"));
        final AuthActivity activity = startAuth(new Intent());
        // idle waits until the current page is the first portal's index page, that is, sign-in
        // with the stored account has finished.
        assertTrue(idle(() -> mainPageUrl(activity).equals(PORTAL + "index.html")));

        // The page asks for the list; choosing another account signs in there and starts its portal.
        AppHost.exec(page(activity), "showAuthForm", "[]");
        // Choosing an account from the list signs in on its portal, so the page switches to the
        // second portal's index page.
        tapAccount(activity, "admin");
        assertTrue(idle(() -> mainPageUrl(activity).equals(OTHER_PORTAL + "index.html")));
        assertEquals("admin", AccountStorage.fromPreferences().login);
        // After sign-in the list is hidden, and the logins helper gives an empty list for a hidden
        // or missing list.
        assertEquals(List.of(), logins(activity));

        // Edit mode: a row opens the form with its account; the remove button drops the account.
        AppHost.exec(page(activity), "logOut", "[]");
        // The account added last is at the front of the storage order, so it is listed first.
        assertEquals(List.of("admin", "ivan"), logins(activity));
        // Edit mode changes what tapping a row does and shows a remove button on each row.
        click(activity.findViewById(R.id.workModeButton));
        final ListView list = activity.findViewById(R.id.accountList);
        // Row 1 is the account stored first. Its view is built from the adapter, and its remove
        // button is clicked.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.removeButton));
        // Removal may finish asynchronously, so the test waits for the list to update before
        // checking storage too.
        assertTrue(idle(() -> logins(activity).equals(List.of("admin"))));
        assertEquals(1, AccountStorage.getAccounts().size());
        // In edit mode a tap opens the sign-in form filled with that account's login and server
        // instead of signing in.
        tapAccount(activity, "admin");
        assertEquals("admin", formField(R.id.login));
        assertEquals(OTHER_PORTAL, formField(R.id.server));
    }

    @Test
    public void theWebShellLeavesTheAccountsToAuthActivity() {
        final MainActivity activity = AppHost.startApp();
        // MainActivity does not handle either action itself: each one must start AuthActivity.
        for (String action : new String[] {"showAuthForm", "logOut"}) {
            AppHost.exec(AppHost.currentWebView(activity), action, "[]");
            // getNextStartedActivity takes each started intent off the queue, so every pass checks
            // the intent from its own action.
            final Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    private static CordovaWebView page(AuthActivity activity) {
        return activity.getNavigator().getCurrentWebPage().get().getFragment().cordovaWebView();
    }

    private static List<String> logins(AuthActivity activity) {
        final ListView list = activity.findViewById(R.id.accountList);
        final List<String> logins = new ArrayList<>();
        // Counts rows only while the list exists and is shown, so a hidden list gives no logins.
        for (int i = 0; list != null && list.isShown() && i < list.getAdapter().getCount(); i++) {
            logins.add(((UserAccount) list.getAdapter().getItem(i)).login);
        }
        return logins;
    }
}
