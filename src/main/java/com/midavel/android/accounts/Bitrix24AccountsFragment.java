/*
 * Lists the stored user accounts, lets the user add, edit, remove or pick one, and signs in to the
 * picked account's server. Picking an inactive account goes through prepareRequest, which clears
 * session cookies, then performRequest, which builds the checkout URL, may first show a
 * captcha/OTP dialog, and sends the request with authCallback as the result handler. authCallback
 * either saves the account and starts the app through showMessageOnResponse, shows the sign-up
 * wait form, reopens the captcha/OTP dialog and retries, or shows an error. The static methods
 * share the static activity, accountAdapter and selectedAccount, so selectedAccount must be set
 * before performRequest runs.
 */
package com.midavel.android.accounts;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.app.SiteMap;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.auth.Authorization;
import com.midavel.android.auth.CaptchaOtp;
import com.midavel.android.auth.CaptchaOtpDialog;
import com.midavel.android.auth.NativeAuthForm;
import com.midavel.android.auth.SignUpWaitForm;
import com.midavel.android.dialogs.MessageBoxFragment;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.navigation.ActionBar;
import com.midavel.android.navigation.Page;
import com.midavel.android.plugin.RequestState;
import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.net.URL;

public class Bitrix24AccountsFragment extends AccountsListFragment {

    /**
     * Set only in onViewCreated, so it stays null until the list has been shown; performRequest
     * and showMessageOnResponse check for that before touching it.
     */
    static AccountAdapter accountAdapter;
    /**
     * The account the current sign-in targets, set by onClickItemList and prepareRequest and read
     * by every later step and callback; a successful response can overwrite its password and
     * account type.
     */
    public static UserAccount selectedAccount;

    /**
     * While registered, the release of the back key is swallowed so the user cannot leave the list
     * during a sign-in or after the active account was removed.
     */
    static AppActivity.KeyInterceptor disableButtonHandler = new AppActivity.KeyInterceptor() {
        @Override
        public boolean interceptKey(int keyCode, KeyEvent event) {
            // Only ACTION_UP of KEYCODE_BACK is consumed; the matching ACTION_DOWN and every other
            // key return false and pass through.
            return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
        }
    };

    public static void registerKeyInterceptorAfterRemoveAccount(){
        activity.registerKeyEventInterceptor(disableButtonHandler);
    }

    /**
     * Registered when no accounts remain; back sends the whole task to the background instead of
     * returning to a screen that needs an account.
     */
    public static AppActivity.KeyInterceptor exitFromApp = new AppActivity.KeyInterceptor() {
        @Override
        public boolean interceptKey(int keyCode, KeyEvent event) {
            boolean ret = false;
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                (activity).moveTaskToBack(true);
                ret = true;
            }
            return ret;
        }
    };

    public static void registerKeyInterceptorEmptyAccountList(){
        activity.registerKeyEventInterceptor(exitFromApp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be set before super.onCreateView, which inflates whatever resource is
        // set at that moment.
        setRootViewResource(R.layout.account_list);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no app config the toolbar keeps its default background.
        AppConfig appConfig = activity.getAppConfig();
        if (appConfig != null ) {
            AppConfig.ControllerSettings.ToolbarBackground actionbarConfig = appConfig.controllerSettings.toolbarBackground;
            Drawable actionbarBackground = AppConfig.createBackgroundConsideringLargeScreens(activity, actionbarConfig.color, actionbarConfig.image, actionbarConfig.imageLarge);
            setActionBarBackground(actionbarBackground);
        }

        accountAdapter = new AccountAdapter(activity, this);
        for (UserAccount acc : AccountStorage.getAccounts()) {
            accountAdapter.add(acc);
        }
        getAccountList().setAdapter(accountAdapter);
        showOrNotDummy(AccountStorage.isEmpty());

        // Any storage change rebuilds the adapter from scratch; the work is posted to the UI
        // thread so the adapter is only changed there, whichever thread notifies.
        AccountStorage.setDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accountAdapter.clear();
                        for (UserAccount acc : AccountStorage.getAccounts()) {
                            accountAdapter.add(acc);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAccountRemoved(int accountListPosition) {
        UserAccount accountForRemove = accountAdapter.getItem(accountListPosition);
        // Compared by reference and computed before remove, while the account is still the one
        // held in storage.
        boolean isActiveSessionAccountWillBeDeleted = AccountStorage.fromPreferences() == accountForRemove;

        AccountStorage.remove(accountForRemove);

        boolean isEmpty = AccountStorage.isEmpty();
        // With no accounts left, back leaves the app; if accounts remain but the active one was
        // deleted, back is blocked so another account must be chosen. Deleting an inactive account
        // registers nothing.
        if (isEmpty) {
            registerKeyInterceptorEmptyAccountList();
        } else if (isActiveSessionAccountWillBeDeleted) {
            registerKeyInterceptorAfterRemoveAccount();
        }

        showOrNotDummy(isEmpty);
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Edit mode only toggles the per-row edit controls; onClickItemList reads
        // isEditButtonChecked to decide between editing and signing in.
        accountAdapter.setShowEditControls(editMode);
    }

    @Override
    public void onClickAddButton(View view) {
        NativeAuthForm.addNewUser();
    }

    @Override
    public void onClickItemList(AdapterView<?> parent, View view, int position, long id) {
        // Three cases: edit mode opens the edit form; tapping the account that is already active
        // while the auth status is true just closes the list; any other tap starts a new sign-in.
        selectedAccount = accountAdapter.getItem(position);
        if (isEditButtonChecked) {
            NativeAuthForm.editUser(selectedAccount);
        } else if (selectedAccount.equals(AccountStorage.fromPreferences()) && activity.mPref.getAuthStatus()) {
            // No sign-in runs on this path, so the back block is lifted before the list closes,
            // the status bar takes the current page's colour and the drawers are unlocked.
            activity.unregisterKeyEventInterceptor(disableButtonHandler);
            //закрываем форму аккаунтов
            TopmostFragments.remove(Bitrix24AccountsFragment.class);

            /*Устанавливаем цвет статусбара */
            Page page = activity.getNavigator().getCurrentPage();
            if (page != null) {
                ActionBar.setStatusBarBackground(activity.getNavigator().getCurrentPage().actionbarBackground());
            }

            //разблокируем панели
            activity.drawerController.unlockDrawers();
        } else {
            prepareRequest(selectedAccount);
        }
    }

    /**
     * Entry point for signing in to an account; it can also be called from outside the list, which
     * is why it sets selectedAccount itself. Back is blocked and progress shown until authCallback
     * or a dialog cancel undoes them.
     */
    public static void prepareRequest(UserAccount account) {
        selectedAccount = account;
        activity.registerKeyEventInterceptor(disableButtonHandler);
        activity.setProgressVisibility(View.VISIBLE);

        CaptchaOtp captchaOtp = null;
        // Social accounts get a CaptchaOtp with empty captcha code and URL and the need-OTP flag
        // "true", tied to the account's server and login.
        if (selectedAccount.accountType == Authorization.AuthType.SOCIAL)
        {
            captchaOtp = new CaptchaOtp(
                    activity,
                    "",
                    "",
                    "true",
                    selectedAccount.serverUrl.toString(),
                    selectedAccount.login);
        }

        final CaptchaOtp finalCaptchaOtp = captchaOtp;
        // From Lollipop, cookie removal is asynchronous, so performRequest waits for its callback;
        // older versions clear cookies synchronously and continue at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean ignored) {
                    performRequest(selectedAccount.password, finalCaptchaOtp);
                }
            });
        } else {
            //noinspection deprecation
            CookieManager.getInstance().removeSessionCookie();
            performRequest(selectedAccount.password, finalCaptchaOtp);
        }
    }

    public static void performRequest(String password, CaptchaOtp captchaOtp) {

        // The stored auth status is dropped and the adapter refreshed before the request, so no
        // row still shows a session while the new sign-in is pending.
        activity.mPref.setAuthStatus(false);
        if (accountAdapter != null){
            accountAdapter.notifyDataSetChanged();
        }

        final String checkoutPath = Utils.getCheckoutUrlPath();
        // The request goes to the account's server URL with the checkout path appended.
        final URL url = Utils.appendUrlPath(selectedAccount.serverUrl, checkoutPath);

        // Social accounts always end up with a CaptchaOtp whose otp flag is true, created here
        // when the caller passed null.
        if (selectedAccount.accountType == Authorization.AuthType.SOCIAL) {
            if (captchaOtp != null) {
                captchaOtp.otp = true;
            } else {
                captchaOtp = new CaptchaOtp(
                        activity,
                        "",
                        "",
                        "true",
                        selectedAccount.serverUrl.toString(),
                        selectedAccount.login);
            }
        }

        // The dialog is shown only if a captcha image is present and the captcha belongs to the
        // same server and login, compared case-insensitively; a captcha for another portal is
        // ignored and the request is sent directly.
        boolean captchaDialogNeeded = captchaOtp != null && captchaOtp.getCaptchaBitmap() != null
                && captchaOtp.server.equalsIgnoreCase(selectedAccount.serverUrl.toString())
                && captchaOtp.login.equalsIgnoreCase(selectedAccount.login);

        if(captchaDialogNeeded) {
            final CaptchaOtpDialog captchaOtpDialog = new CaptchaOtpDialog();
            captchaOtpDialog.setData(captchaOtp);
            captchaOtpDialog.setDialogClosedListener(new CaptchaOtpDialog.OnDialogClosed() {
                @Override
                public void onClosed(View v, CaptchaOtp captchaOtpFromDialog) {
                    switch (v.getId()) {
                        case R.id.btnSubmit:
                            activity.setProgressVisibility(View.VISIBLE);
                            // The OTP is appended to the stored password, so password "abc" with
                            // OTP "123456" is sent as "abc123456"; the password parameter is not
                            // used on this path.
                            Authorization.asyncRequest(
                                    url,
                                    selectedAccount.login,
                                    selectedAccount.password + captchaOtpFromDialog.getOtpUserValue(),
                                    Authorization.Cookie.USE,
                                    captchaOtpFromDialog,
                                    authCallback(checkoutPath));
                            break;
                        case R.id.btnCancel:
                            // Cancel hides progress and lifts the back-key block.
                            activity.setProgressVisibility(View.GONE);
                            activity.unregisterKeyEventInterceptor(disableButtonHandler);
                            break;
                    }
                }
            });
            captchaOtpDialog.show(activity.getSupportFragmentManager(), null);
        } else {
            // Without a dialog the request uses the password passed in, with any non-null
            // CaptchaOtp attached.
            Authorization.asyncRequest(
                    url,
                    selectedAccount.login,
                    password,
                    Authorization.Cookie.USE,
                    captchaOtp,
                    authCallback(checkoutPath));
        }
    }

    /**
     * Builds the response handler for one sign-in attempt; the checkout path is captured so
     * retries from the captcha dialog hit the same URL.
     */
    @SuppressWarnings("deprecation")
    private static Fn.VoidUnary<Authorization.Response> authCallback(final String checkoutPath) {
        return new Fn.VoidUnary<Authorization.Response>() {
            @Override
            public void apply(final Authorization.Response r) {

                // When the response carries an app password it replaces the stored password and
                // the account type is cleared, so later sign-ins skip the SOCIAL branches.
                if (r.responseStatus == RequestState.Success) {
                    // Set app password and set new type to account
                    if (r.responseJson.has("appPassword")) {
                        selectedAccount.password = r.responseJson.optString("appPassword");
                        selectedAccount.accountType = null;
                    }
                    // The account is updated from the response and persisted before the auth data
                    // is saved and the back block lifted.
                    selectedAccount.updateFromAuthorizationResponse(r);
                    AccountStorage.addOrUpdate(selectedAccount);
                    Authorization.saveData(selectedAccount, checkoutPath, r);
                    activity.unregisterKeyEventInterceptor(disableButtonHandler);
                    // Navigation history is cleared and each drawer web view fragment is destroyed
                    // on the UI thread and then removed in one transaction, so the new session
                    // starts without pages from the old one.
                    activity.getNavigator().clear();

                    final Iterable<WebViewFragment> fragments = activity.drawerController.fragments();
                    Fn.forEach(fragments, new Fn.VoidUnary<WebViewFragment>() {
                        @Override
                        public void apply(final WebViewFragment f) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    f.onDestroy();
                                }
                            });
                        }
                    });

                    final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    Fn.forEach(fragments, new Fn.VoidUnary<WebViewFragment>() {
                        @Override
                        public void apply(WebViewFragment f) {
                            ft.remove(f);
                        }
                    });
                    // commitAllowingStateLoss lets the removal go through even if the activity
                    // state has already been saved.
                    ft.commitAllowingStateLoss();

                    UrlRecognizer.clearCache();

                    showMessageOnResponse(r);
                } else if (r.responseStatus == RequestState.StatusFail && r.responseJson.optString("error", "").equals("waiting")) {
                    // Set app password and set new type to account
                    if (r.responseJson.has("appPassword")) {
                        // In the waiting case the account is updated and persisted only when an
                        // app password came back; the wait form is shown either way.
                        selectedAccount.password = r.responseJson.optString("appPassword");
                        selectedAccount.accountType = null;
                        selectedAccount.updateFromAuthorizationResponse(r);
                        AccountStorage.addOrUpdate(selectedAccount);
                    }
                    showMessageOnResponse(r);
                } else if (r.responseJson.has("captchaCode") || r.responseJson.has("needOtp"))  {
                    // The server asked for a captcha or an OTP: a dialog is built from the
                    // response, with missing fields defaulting to empty strings and "false".
                    // Submit retries with a fresh authCallback, so this can repeat until another
                    // outcome or a cancel.
                    final CaptchaOtpDialog captchaOtpDialog = new CaptchaOtpDialog();
                    captchaOtpDialog.setData(new CaptchaOtp(
                            activity,
                            r.responseJson.optString("captchaCode", ""),
                            r.responseJson.optString("captchaURL", ""),
                            r.responseJson.optString("needOtp", "false"),
                            selectedAccount.serverUrl.toString(),
                            selectedAccount.login));
                    captchaOtpDialog.setDialogClosedListener(new CaptchaOtpDialog.OnDialogClosed() {
                        @Override
                        public void onClosed(View v, CaptchaOtp newCaptchaOtp) {
                            switch (v.getId()) {
                                case R.id.btnSubmit:
                                    activity.setProgressVisibility(View.VISIBLE);
                                    Authorization.asyncRequest(
                                            Utils.appendUrlPath(selectedAccount.serverUrl, checkoutPath),
                                            selectedAccount.login,
                                            selectedAccount.password + newCaptchaOtp.getOtpUserValue(),
                                            Authorization.Cookie.USE,
                                            newCaptchaOtp,
                                            authCallback(checkoutPath));
                                    break;
                                case R.id.btnCancel:
                                    // Cancel ends the attempt by hiding progress and releasing the
                                    // back key.
                                    activity.setProgressVisibility(View.GONE);
                                    activity.unregisterKeyEventInterceptor(disableButtonHandler);
                                    break;
                            }
                        }
                    });

                    captchaOtpDialog.show(activity.getSupportFragmentManager(), null);
                } else {
                    // Any other failure hides progress, releases the back key on the UI thread and
                    // shows the message mapped from the response.
                    activity.setProgressVisibility(View.GONE);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.unregisterKeyEventInterceptor(disableButtonHandler);
                        }
                    });

                    MessageBoxFragment.show("", activity.getString(Utils.getAuthorizationResponseMessage(r)));
                }
            }
        };
    }

    /**
     * Finishes the success and waiting outcomes; any other status only hides the progress
     * indicator.
     */
    private static void showMessageOnResponse(Authorization.Response r) {
        if (r.responseStatus == RequestState.Success) {
            // On success the splash is shown while the app starter loads the portal from the
            // server URL and response JSON; when it reports a status, the list is refreshed and
            // closed whatever that status is.
            activity.runOnUiThread(activity.mSplashController::show);
            activity.mAppStarter.execute(selectedAccount.serverUrl, r.responseJson,
                    new Fn.VoidUnary<SiteMap.Status>() {
                        @Override
                        public void apply(SiteMap.Status status) {
                            if (accountAdapter != null) {
                                activity.runOnUiThread(accountAdapter::notifyDataSetChanged);
                            }
                            TopmostFragments.remove(Bitrix24AccountsFragment.class);
                        }
                    });
        } else if (r.responseStatus == RequestState.StatusFail && r.responseJson.optString("error", "").equals("waiting")) {
            Bundle args = new Bundle();
            args.putInt("extra_args_wait_text_res_id", R.string.signup_wait_verification);
            args.putString("extra_args_portal", selectedAccount.serverUrl.getHost());
            args.putBoolean("extra_args_wait_confirm", true);
            // The account is identified to the wait form by its hashCode rather than passed as an
            // object.
            args.putInt("extra_args_account_hashcode", selectedAccount.hashCode());

            TopmostFragments.show(SignUpWaitForm.class, args);
        }
        // Runs right after the branch above, so progress is hidden before the app starter
        // finishes.
        activity.setProgressVisibility(View.GONE);
    }
}
