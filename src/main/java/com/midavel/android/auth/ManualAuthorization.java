/*
 * Drives manual sign-in and join registration from the native auth form.
 * checkDataBeforeExecutingRequest reads and validates the fields. prepareForRequest normalises the
 * server URL and builds the shared static selectedAccount. performRequest sends the checkout
 * request, reopening a restored captcha/OTP dialog when one applies. authorizationCallback or
 * registrationCallback then handles the response, and every later step reads selectedAccount
 * instead of the form, so prepareForRequest must run before performRequest. Captcha or OTP
 * failures loop through a dialog back into a new request with the same callback, and
 * AuthActivity.savedCaptchaOtp is cleared on each response and set again only when the user
 * cancels that dialog.
 */
package com.midavel.android.auth;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.Bitrix24AccountsFragment;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.app.AuthActivity;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.plugin.RequestState;
import com.midavel.tools.functional.Fn;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * All members are static, and the callbacks cast appActivity to AuthActivity, so every AppActivity
 * passed in must also be an AuthActivity.
 */
public class ManualAuthorization
{
	/**
	 * It's a little bit complicated to pass this variable through the chain, we also need to save it between method calls because of callbacks.
	 * And it's much simpler to store it in a global variable.
	 */
	public static UserAccount selectedAccount;

	/**
	 * Entry point for a form submit, where captchaOtp is captcha/OTP state restored from an
	 * earlier attempt, or null. When a required field is empty it returns before any progress
	 * indicator or request starts.
	 */
	public static void checkDataBeforeExecutingRequest(final AppActivity appActivity, @Nullable final CaptchaOtp captchaOtp)
	{
		NativeAuthForm.hideSoftKeyboard();

		String server = NativeAuthForm.getServer();
		String login = NativeAuthForm.getLogin();
		String password = NativeAuthForm.getPassword();

		// Validation checks server-field visibility the same way as the branch below, so with the
		// field hidden an empty server passes and is not used on that path.
		if(!isDataValid(server, login, password)) // verify, that all fields were filled
		{
			NativeAuthForm.showMessageBox(appActivity.getString(R.string.errorAllFieldsMustBeFilled));
			return;
		}

		// A visible server field means a portal address was typed. Otherwise the credentials are
		// checked through the "BitrixNetwork" profile request, which takes over from here, so
		// selectedAccount is not set on that path.
		if(NativeAuthForm.isServerFieldVisible()) // native auth process
			prepareForRequest(appActivity, Authorization.AuthType.MANUAL, server, login, password, captchaOtp);
		else // check password request to bitrix network
		{
			String checkUrl = SocialNetworksAuthorization.makeUrlForNetwork("BitrixNetwork", null);
			SocialNetworksAuthorization.requestProfilesFromNetwork(appActivity, checkUrl, "bitrix", captchaOtp);
		}
	}

	/**
	 * Check whether auth data is valid. Depends on visibility of server field.
	 * @param server Return value of {@link NativeAuthForm#getServer()}.
	 * @param login Return value of {@link NativeAuthForm#getLogin()}.
	 * @param password Return value of {@link NativeAuthForm#getPassword()}.
	 * @return True if the server (if needed), login and password are not empty. False otherwise.
	 */
	private static boolean isDataValid(String server, String login, String password)
	{
		// Example: server "", login "a", password "b" gives false while the server field is
		// visible and true while it is hidden.
		boolean isValid = true;

		if(NativeAuthForm.isServerFieldVisible()) // this means that the authorization is conducted using native form (probably manual, not social)
		{
			if(server.isEmpty() || login.isEmpty() || password.isEmpty())
				isValid = false;
		}
		else
		{
			if(login.isEmpty() || password.isEmpty())
				isValid = false;
		}
		return isValid;
	}

	/**
	 * Make some checks and prepare for authorization request.
	 * @param appActivity The main activity.
	 * @param authType The type of authorization.
	 * @param originalServer The server field content (maybe without protocol). For English comments will use the term "entered url".
	 * @param login The login.
	 * @param password The password.
	 * @param captchaOtp If this method is called from within the callback of previous request and the server has returned any additional security information, this variable is not <tt>null</tt>.
	 *
	 */
	public static void prepareForRequest(final AppActivity appActivity, final Authorization.AuthType authType, final String originalServer, final String login, final String password, @Nullable final CaptchaOtp captchaOtp)
	{
		// The interceptor is registered before any check; within this class it is unregistered
		// only in authorizationCallback's final branch when the entered server had a scheme.
		appActivity.registerKeyEventInterceptor(NativeAuthForm.disableButtonHandler);
		appActivity.setProgressVisibility(View.VISIBLE);

		// Matches hosts ending in ".bitrix24." plus one word segment: "team.bitrix24.com" matches,
		// while "bitrix24.com" does not, because ".+" needs at least one character before that
		// dot.
		Pattern bitrix24ServiceDomainPattern = Pattern.compile(".+\\.bitrix24\\.\\w+$");
		URL serverUrl = Utils.makeValidUrl(originalServer); // create URL from entered url
		if(serverUrl != null) // entered url is well-formed
		{
			if(bitrix24ServiceDomainPattern.matcher(serverUrl.getHost()).find() && serverUrl.getProtocol().equals("http")) // the server belongs to "bitrix24.**" domain
				serverUrl = Utils.setUrlProtocol(serverUrl, "https"); // change the protocol to https
		}

		// serverUrl is not null thus no invalid url exception has been occurred
		if(serverUrl == null || originalServer.contains(" ") || originalServer.contains("\\"))
		{
			// Both the parsed URL and the raw text must pass: a null URL, or a space or backslash
			// anywhere in the typed server, hides the progress and shows the invalid-format
			// message.
			appActivity.setProgressVisibility(View.GONE);
			NativeAuthForm.showMessageBox(appActivity.getString(R.string.errorInvalidUrlFormat));
			return;
		}

		// Replaces the shared account. All later steps and callbacks read server, login and
		// password from this object, so the account built here is the one stored on success.
		selectedAccount = new UserAccount(authType, serverUrl, login, password);

		// SOCIAL hands the URL and credentials to createPortal and sends no checkout request.
		// REGISTRATION uses the same request as MANUAL but routes the answer to
		// registrationCallback, and any other type only sets selectedAccount.
		if(authType == Authorization.AuthType.MANUAL)
			performRequest(appActivity, originalServer, false, captchaOtp);
		else if(authType == Authorization.AuthType.SOCIAL){
			SocialNetworksAuthorization.createPortal(serverUrl, login, password);
		}
		else if (authType == Authorization.AuthType.REGISTRATION)
			performRequest(appActivity, originalServer, true, captchaOtp);
	}

	/**
	 * Perform request to the checkout endpoint.
	 */
	public static void performRequest(final AppActivity appActivity, final String originalServer, final boolean isRegister, @Nullable final CaptchaOtp captchaOtp)
	{
		appActivity.setProgressVisibility(View.VISIBLE);

		// The one-time password is appended to the account password rather than sent separately:
		// password "secret" with OTP "123456" is sent as "secret123456".
		final String passwordWithOtpInside = captchaOtp != null ? (selectedAccount.password + captchaOtp.getOtpUserValue()) : selectedAccount.password;

		// The checkout path is appended to the account's server URL, then the join secret and
		// email from SignUpJoinForm are added as query parameters only when non-null and
		// non-empty.
		URL url = Utils.appendUrlPath(selectedAccount.serverUrl, Utils.getCheckoutUrlPath());
		final Uri.Builder builder = Uri.parse(url.toString()).buildUpon();
		if(SignUpJoinForm.joiningSecret != null && !SignUpJoinForm.joiningSecret.isEmpty())
			builder.appendQueryParameter("secret", SignUpJoinForm.joiningSecret);
		if(SignUpJoinForm.email != null && !SignUpJoinForm.email.isEmpty())
			builder.appendQueryParameter("email", SignUpJoinForm.email);

		try
		{
			// If this rebuild throws, url keeps the value without the query parameters and the
			// request is still sent with it.
			url = new URL(builder.build().toString());
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}

		// An effectively final copy is needed because the dialog and callback lambdas below
		// capture it.
		final URL finalUrl = url;

		// A restored dialog is reused only when it holds a captcha image and was issued for the
		// same server URL and login, compared ignoring case. Any other state goes to the direct
		// request, which drops the saved captcha.
		if(captchaOtp != null && captchaOtp.getCaptchaBitmap() != null && captchaOtp.server.equalsIgnoreCase(selectedAccount.serverUrl.toString()) && captchaOtp.login.equalsIgnoreCase(selectedAccount.login)) // captcha has been shown before and the user has left without pushing "Cancel" button and now the captcha has been just restored
		{
			final CaptchaOtpDialog captchaOtpDialog = new CaptchaOtpDialog();
			captchaOtpDialog.setData(captchaOtp);
			// Submit re-sends with the password plus the newly typed OTP and the updated captcha,
			// choosing the callback by isRegister. Cancel keeps the dialog state on AuthActivity
			// so the next attempt can restore it.
			captchaOtpDialog.setDialogClosedListener((clickedView, updatedCaptchaOtp) ->
			{
				final int clickedViewId = clickedView.getId();
				if(clickedViewId == R.id.btnSubmit)
				{
					appActivity.setProgressVisibility(View.VISIBLE);
					String passwordWithNewOtpInside = selectedAccount.password + updatedCaptchaOtp.getOtpUserValue();
					Authorization.asyncRequest(finalUrl, selectedAccount.login, passwordWithNewOtpInside, Authorization.Cookie.IGNORE, updatedCaptchaOtp, isRegister ? registrationCallback(appActivity, finalUrl, originalServer, passwordWithNewOtpInside) : authorizationCallback(appActivity, finalUrl, originalServer, passwordWithNewOtpInside));
				}
				else if(clickedViewId == R.id.btnCancel)
				{
					appActivity.setProgressVisibility(View.GONE);
					((AuthActivity)appActivity).savedCaptchaOtp = updatedCaptchaOtp;
				}
			});
			captchaOtpDialog.show(appActivity.getSupportFragmentManager(), null);
		}
		else{
			// no captcha or otp has been shown or the captcha has been shown and user pushed "Cancel"
			// clean captcha cache on each attempt of manual authorization
			((AuthActivity)appActivity).savedCaptchaOtp = null;
			// Sent without captcha data. Like every request from this method, it uses
			// Cookie.IGNORE.
			Authorization.asyncRequest(finalUrl, selectedAccount.login, passwordWithOtpInside, Authorization.Cookie.IGNORE, null, isRegister ? registrationCallback(appActivity, finalUrl, originalServer, passwordWithOtpInside) : authorizationCallback(appActivity, finalUrl, originalServer, passwordWithOtpInside));
		}
	}

	/**
	 * Response callback of {@link ManualAuthorization#performRequest(AppActivity, String, boolean, CaptchaOtp)}
	 */
	private static Fn.VoidUnary<Authorization.Response> authorizationCallback(final AppActivity appActivity, final URL finalUrl, final String originalServer, final String password)
	{
		// Captured when the callback is built, before the request is sent, so it reflects storage
		// before this account is added. When true, success triggers a second request that starts
		// the app.
		final boolean thereWereNoAccountsBeforeEditing = AccountStorage.isEmpty();
		return checkResponse ->
		{
			((AuthActivity)appActivity).savedCaptchaOtp = null;
			if(checkResponse.responseStatus == RequestState.Success)
			{
				// When the form was editing an existing account, that entry is removed before the
				// new one is added, so an edit replaces it instead of adding a second entry.
				UserAccount oldAccount = NativeAuthForm.getAccount();
				if(oldAccount != null) // was selected any old account to change its params
					AccountStorage.removeWithoutClearingPrefs(oldAccount);

				// if the endpoint returns a generated password, write it to the selected account
				if(checkResponse.responseJson.has("appPassword")){
					// A password issued by the server replaces the typed one before the account is
					// stored, so later requests use it.
					selectedAccount.password = checkResponse.responseJson.optString("appPassword");
				}

				// write data to userAccount, remove old one, write new one to accountStorage
				selectedAccount.updateFromAuthorizationResponse(checkResponse);
				AccountStorage.addOrUpdate(selectedAccount);

				// check whether the editing account has been saved as current
				UserAccount savedAcc = AccountStorage.fromPreferences();
				// The account counts as current only if it equals the account kept in preferences
				// and that account's password equals the password sent with this request, which
				// includes any OTP.
				boolean editingAccountIsSaved = savedAcc != null && selectedAccount.equals(savedAcc) && password.equals(savedAcc.password);

				// save auth data only for the current account or when not authorized yet
				if(editingAccountIsSaved || !appActivity.mPref.getAuthStatus())
					Authorization.saveData(selectedAccount, Utils.getCheckoutUrlPath(), checkResponse);

				// reset account deletion status only after sending the checkout request
				if(editingAccountIsSaved)
					AccountStorage.resetCurrentAccountDeletionStatus();

				if(thereWereNoAccountsBeforeEditing)
				{
					// First account only: a follow-up checkout request with Cookie.USE and the
					// stored password. On success the app starter runs with the returned JSON and
					// resets the form when done; on failure the accounts list is shown and the
					// form is reset.
					Authorization.asyncRequest(finalUrl, selectedAccount.login, selectedAccount.password, Authorization.Cookie.USE, null,
					result ->
					{
						if(result.responseStatus == RequestState.Success)
							appActivity.mAppStarter.execute(selectedAccount.serverUrl, result.responseJson, state -> NativeAuthForm.resetAllFieldsBecauseSuccess());
						else
						{
							TopmostFragments.show(Bitrix24AccountsFragment.class);
							NativeAuthForm.resetAllFieldsBecauseSuccess();
						}
					});
				}
				else
					NativeAuthForm.resetAllFieldsBecauseSuccess();
			}
			else if(checkResponse.responseStatus == RequestState.WrongCordovaVersion)
			{
				// The form is reset as failed, and the message text comes from the response
				// through Utils.getAuthorizationResponseMessage.
				NativeAuthForm.resetAllFieldsBecauseFail();
				NativeAuthForm.showMessageBox(appActivity.getString(Utils.getAuthorizationResponseMessage(checkResponse)));
			}
			else if(checkResponse.responseStatus == RequestState.StatusFail)
			{
				NativeAuthForm.resetAllFieldsBecauseFail();
				// captchaURL defaults to "" and needOtp is read as a string defaulting to "false".
				// The new CaptchaOtp records the server URL and login, which performRequest
				// compares before it restores a saved dialog.
				if(checkResponse.responseJson.has("captchaCode") || checkResponse.responseJson.has("needOtp")) // captcha has been. Or one-time-password has been requested.
				{
					final CaptchaOtpDialog captchaOtpDialog = new CaptchaOtpDialog();
					CaptchaOtp captchaOtp = new CaptchaOtp(appActivity,
						checkResponse.responseJson.optString("captchaCode", ""),
						checkResponse.responseJson.optString("captchaURL", ""),
						checkResponse.responseJson.optString("needOtp", "false"),
						selectedAccount.serverUrl.toString(),
						selectedAccount.login);
					captchaOtpDialog.setData(captchaOtp);

					captchaOtpDialog.setDialogClosedListener((clickedView, updatedCaptchaOtp) ->
					{
						int clickedViewId = clickedView.getId();
						if(clickedViewId == R.id.btnSubmit)
						{
							appActivity.setProgressVisibility(View.VISIBLE);
							String passwordWithOneTimePasswordInsideIt = selectedAccount.password + updatedCaptchaOtp.getOtpUserValue();
							// Each retry builds a new authorizationCallback, so
							// thereWereNoAccountsBeforeEditing is read again from storage at that
							// moment.
							Authorization.asyncRequest(finalUrl, selectedAccount.login, passwordWithOneTimePasswordInsideIt, Authorization.Cookie.IGNORE, updatedCaptchaOtp, authorizationCallback(appActivity, finalUrl, originalServer, passwordWithOneTimePasswordInsideIt));
						}
						else if(clickedViewId == R.id.btnCancel)
						{
							appActivity.setProgressVisibility(View.GONE);
							((AuthActivity)appActivity).savedCaptchaOtp = updatedCaptchaOtp;
						}
					});
					captchaOtpDialog.show(appActivity.getSupportFragmentManager(), null);
				}
				else
					NativeAuthForm.showMessageBox(appActivity.getString(Utils.getAuthorizationResponseMessage(checkResponse)));
			}
			else if(checkResponse.responseStatus == RequestState.NoConnection)
			{
				// Unlike StatusFail, the fields are not reset here; only the progress is hidden
				// before the message.
				appActivity.setProgressVisibility(View.GONE);
				NativeAuthForm.showMessageBox(appActivity.getString(Utils.getAuthorizationResponseMessage(checkResponse)));
			}
			else if(checkResponse.responseStatus == RequestState.UntrustedCertificate)
				appActivity.setProgressVisibility(View.GONE);// hide progress here
			else
			{
				if(Utils.urlHasScheme(originalServer)) // e.g. https://example.com
				{
					appActivity.setProgressVisibility(View.GONE);
					appActivity.runOnUiThread(() -> appActivity.unregisterKeyEventInterceptor(NativeAuthForm.disableButtonHandler));
					NativeAuthForm.showMessageBox(appActivity.getString(Utils.getAuthorizationResponseMessage(checkResponse)));
				}
				else // e.g. example.com and https failed, try http
					prepareForRequest(appActivity, Authorization.AuthType.MANUAL, Utils.makeValidUrl(NativeAuthForm.getServer(), "http").toString(), NativeAuthForm.getLogin(), NativeAuthForm.getPassword(), null);
			}
		};
	}

	/**
	 * Success and the "waiting" error both store the account and send join stats, with confirmed
	 * true and false respectively, before showing the wait form. Unlike authorization, this
	 * callback does not remove the edited account or call Authorization.saveData.
	 */
	private static Fn.VoidUnary<Authorization.Response> registrationCallback(final AppActivity appActivity, final URL finalUrl, final String originalServer, final String passwordWithOtpInside)
	{
		return checkResponse ->
		{
			((AuthActivity) appActivity).savedCaptchaOtp = null;
			if(checkResponse.responseStatus == RequestState.Success)
			{
				if(checkResponse.responseJson.has("appPassword")){
					selectedAccount.password = checkResponse.responseJson.optString("appPassword");
				}
				AccountStorage.addOrUpdate(selectedAccount);

				// check whether the editing account has been saved as current
				UserAccount savedAcc = AccountStorage.fromPreferences();
				// This is the same current-account test as in authorizationCallback, used here
				// only to reset the deletion status.
				boolean editingAccountIsSaved = savedAcc != null && selectedAccount.equals(savedAcc) && passwordWithOtpInside.equals(savedAcc.password);
				if(editingAccountIsSaved)
					AccountStorage.resetCurrentAccountDeletionStatus();

				sendJoinStats(appActivity, finalUrl.getHost(), true);
				showMessageOnResponse(appActivity, checkResponse, selectedAccount);
			}
			else if(checkResponse.responseStatus == RequestState.StatusFail && checkResponse.responseJson.optString("error","").equals("waiting"))
			{
				if(checkResponse.responseJson.has("appPassword")){
					selectedAccount.password = checkResponse.responseJson.optString("appPassword");
				}
				// The account is stored even while the portal is still waiting for verification.
				AccountStorage.addOrUpdate(selectedAccount);

				sendJoinStats(appActivity, finalUrl.getHost(), false);
				showMessageOnResponse(appActivity, checkResponse, selectedAccount);
			}
			else if(checkResponse.responseStatus == RequestState.StatusFail && checkResponse.responseJson.optString("error","").equals("no_email"))
			{
				// set email to required mode and notify the user
				SignUpJoinForm.showEmailField();

				// Display error message from server
				String error = checkResponse.responseJson.optString("error_message", "");
				// The server's error_message is shown when present; an empty or missing one falls
				// back to the local empty-field text.
				NativeAuthForm.showMessageBox(error.isEmpty() ? appActivity.getString(R.string.signup_error_empty_field) : error);
				appActivity.setProgressVisibility(View.GONE);
			}
			else if(checkResponse.responseStatus == RequestState.StatusFail && (checkResponse.responseJson.has("captchaCode") || checkResponse.responseJson.has("needOtp")))
			{
				final CaptchaOtpDialog captchaOtpDialog = new CaptchaOtpDialog();
				CaptchaOtp captchaOtp = new CaptchaOtp(appActivity,
					checkResponse.responseJson.optString("captchaCode", ""),
					checkResponse.responseJson.optString("captchaURL", ""),
					checkResponse.responseJson.optString("needOtp", "false"),
					selectedAccount.serverUrl.toString(),
					selectedAccount.login);
				captchaOtpDialog.setData(captchaOtp);
				captchaOtpDialog.setDialogClosedListener((clickedView, updatedCaptchaOtp) -> {
					final int clickedViewId = clickedView.getId();
					if (clickedViewId == R.id.btnSubmit) {
						appActivity.setProgressVisibility(View.VISIBLE);
						String passwordWithNewOtpInside = selectedAccount.password + updatedCaptchaOtp.getOtpUserValue();
						// Retries stay on registrationCallback, carrying the new OTP-extended
						// password into the next current-account check.
						Authorization.asyncRequest(finalUrl, selectedAccount.login, passwordWithNewOtpInside, Authorization.Cookie.IGNORE, updatedCaptchaOtp, registrationCallback(appActivity, finalUrl, originalServer, passwordWithNewOtpInside));
					} else if (clickedViewId == R.id.btnCancel) {
						appActivity.setProgressVisibility(View.GONE);
						((AuthActivity) appActivity).savedCaptchaOtp = updatedCaptchaOtp;
					}
				});
				captchaOtpDialog.show(appActivity.getSupportFragmentManager(), null);
			}
			else if(checkResponse.responseStatus == RequestState.StatusFail)
			{
				// The specific "waiting", "no_email" and captcha/OTP cases are tested first, so
				// any other StatusFail reaches this branch and shows the registration-closed
				// message.
				NativeAuthForm.showMessageBox(appActivity.getString(R.string.signup_error_registration_closed));
				appActivity.setProgressVisibility(View.GONE);
			}
			else if(checkResponse.responseStatus == RequestState.NoConnection)
			{
				appActivity.setProgressVisibility(View.GONE);
				NativeAuthForm.showMessageBox(appActivity.getString(Utils.getAuthorizationResponseMessage(checkResponse)));
			}
			else
			{
				appActivity.setProgressVisibility(View.GONE);
				// Any status not handled above, including an untrusted certificate, gets the
				// generic sign-up error.
				NativeAuthForm.showMessageBox(appActivity.getString(R.string.signup_error_unknown));
			}
		};
	}
	/**
	 * Show response message for user.
	 */
	private static void showMessageOnResponse(final AppActivity appActivity, Authorization.Response checkResponse, UserAccount userAccount)
	{
		// Success resets the form and joining state and shows the wait form with confirmed false,
		// while "waiting" shows it with confirmed true. In every case, including others, the
		// sign-up form is removed and the progress hidden.
		if(checkResponse.responseStatus == RequestState.Success)
		{
			NativeAuthForm.resetAllFieldsBecauseSuccess();
			NativeAuthForm.resetJoiningFromAuth();
			showWaitForm(userAccount, R.string.signup_wait_ok, false);
		}
		else if(checkResponse.responseStatus == RequestState.StatusFail && checkResponse.responseJson.optString("error","").equals("waiting"))
			showWaitForm(userAccount, R.string.signup_wait_verification, true);

		TopmostFragments.remove(SignUpJoinForm.class);
		appActivity.setProgressVisibility(View.GONE);
	}

	/**
	 * Send stats to Fabric
	 * @param appActivity The main activity.
	 * @param portal The bitrix24 domain.
	 * @param confirmed true if confirmed or false otherwise.
	 */
	private static void sendJoinStats(final AppActivity appActivity, final String portal, final boolean confirmed)
	{
		// The event is named "Join success" in both cases, and confirmed is written as "true" or
		// "false" next to the portal host and the language from preferences.
		HashMap<String, String> attrs = new HashMap<>();
		attrs.put("bitrix24", portal);
		attrs.put("confirmed", String.valueOf(confirmed));
		attrs.put("lang", appActivity.mPref.getBitrixMobileLanguage());
		appActivity.sendEventToFabric("Join success", attrs);
	}

	/**
	 * Show wait form
	 * @param userAccount The account whose portal is shown in the wait form.
	 * @param textResId Text message id.
	 * @param confirmed true if waiting for confirmation or false otherwise.
	 */
	private static void showWaitForm(UserAccount userAccount, int textResId, boolean confirmed)
	{
		// Joining state is reset before the form opens. The arguments pass the text resource id,
		// the portal host, the confirm flag and the account's hashCode under these key strings,
		// which the wait form must read unchanged.
		SignUpJoinForm.resetJoining();
		Bundle args = new Bundle();
		args.putInt("extra_args_wait_text_res_id", textResId);
		args.putString("extra_args_portal", userAccount.serverUrl.getHost());
		args.putBoolean("extra_args_wait_confirm", confirmed);
		args.putInt("extra_args_account_hashcode", userAccount.hashCode());
		TopmostFragments.show(SignUpWaitForm.class, args);
	}
}
