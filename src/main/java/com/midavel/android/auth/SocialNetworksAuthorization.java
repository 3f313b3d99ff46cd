/*
 * Signs a user in through an external auth service, either with a social network SDK (Facebook,
 * VK, Google) or with a login and password, and ends by saving the returned credentials and
 * registering each returned portal. startSocialAuth posts the network id to the service, and
 * NetworkInfo passes the returned "mobile" object (client_id, scope) to initAndAuth, which starts
 * the matching SDK login. The SDK's callback turns the token into a URL with makeUrlForNetwork.
 * Facebook and VK then go through requestProfilesFromNetwork and NetworkPortals, while Google goes
 * through GoogleToken; both post again and, on success, hand the JSON to parsePortals. State is
 * shared through static fields: googleScope here, and googleApiClient, googleClicked,
 * fbCallbackManager and savedCaptchaOtp on AuthActivity. The server's "error" code decides which
 * message or retry follows.
 */
package com.midavel.android.auth;

import android.app.AlertDialog;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.Bitrix24AccountsFragment;
import com.midavel.android.accounts.NetworkAccountsStorage;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.app.AuthActivity;
import com.midavel.android.dialogs.MessageBoxFragment;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.net.NetUtils;
import com.midavel.android.plugin.RequestState;
import com.midavel.tools.cache.stream.StringStreamIO;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworksAuthorization {
	/**
	 * Every request URL in this class starts with this endpoint.
	 */
	public static final String BASE_URL_NETWORKS = "https://www.portal-auth.example/socservauth.php";
	/**
	 * Appended with a service id, e.g. network "Facebook" gives
	 * "...socservauth.php?platform=android&service=Facebook".
	 */
	public static final String BASE_URL_SERVICE_APPENDIX = "?platform=android&service=";

	/**
	 * Each pair holds a service id, used in URLs and in the initAndAuth dispatch, and a short
	 * name, used to pick Basic auth, to choose which SDK to log out of, and inside error messages.
	 */
	public static final String BITRIX = "BitrixNetwork";
	public static final String BITRIX_NAME = "bitrix";
	public static final String GOOGLE = "GoogleOAuth";
	public static final String GOOGLE_NAME = "google";
	public static final String VKONTAKTE = "VKontakte";
	public static final String VKONTAKTE_NAME = "vkontakte";
	public static final String FACEBOOK = "Facebook";
	public static final String FACEBOOK_NAME = "facebook";
	/**
	 * Holds the URL-decoded scope that initAndAuth writes before connecting; GoogleToken reads it
	 * later, so initAndAuth must run first.
	 */
	private static String googleScope = "";
	/**
	 * Codes are compared case-insensitively with the "error" field of a response; GoogleToken also
	 * builds FINGER_PRINT locally when the token request fails.
	 */
	private static final String ERROR_FINGER_PRINT = "FINGER_PRINT";
	private static final String ERROR_UNKNOWN_USER = "UNKNOWN_USER";
	private static final String ERROR_WRONG_AUTH = "WRONG_AUTH";
	private static final String ERROR_WRONG_SERVICE_ANSWER = "WRONG_SERVICE_ANSWER";

	/**
	 * Shows progress and fetches the network's client config in the background; later handlers
	 * hide progress. When offline, only the message box appears.
	 */
	public static void startSocialAuth(AppActivity activity, String network) {
		if (NetUtils.isNetworkAvailable()) {
			activity.setProgressVisibility(View.VISIBLE);
			final String url = BASE_URL_NETWORKS + BASE_URL_SERVICE_APPENDIX + network;
			AuthActivity.isNeedDisableJS = false;
			new NetworkInfo(activity).execute(url, network);
		} else {
			MessageBoxFragment.show(
					activity.getResources().getString(R.string.accountDataMessageBoxTitle),
					activity.getResources().getString(R.string.noInternetConnection));
		}
	}

	/**
	 * Blocking POST that parses the body with Authorization.parseResponse; it is called here only
	 * from doInBackground methods, and returns null when an IOException occurs.
	 */
	private static Authorization.Response requestNetwork(AppActivity activity, String url, String network, CaptchaOtp captchaOtp) {
		try {
			HttpPost req = new HttpPost(url);
			req.setHeader("User-Agent", "BitrixMobileAndroid");

			// Only the short login name gets Basic credentials from NativeAuthForm; NetworkInfo
			// and GoogleToken pass null, so their requests carry no auth header.
			if (network != null && network.equalsIgnoreCase(BITRIX_NAME)) {
				req.addHeader(
						BasicScheme.authenticate(new UsernamePasswordCredentials(NativeAuthForm.getLogin(), NativeAuthForm.getPassword()), "UTF-8", false));
			}
			// Captcha answers travel as a form body, "captcha_sid=<code>&captcha_word=<typed
			// value>", and only when the captcha flag is set.
			if (captchaOtp != null && captchaOtp.captcha) {
				req.addHeader("Content-Type", "application/x-www-form-urlencoded");
				req.setEntity(new StringEntity("captcha_sid=" + captchaOtp.captchaCode + "&captcha_word=" + captchaOtp.getCaptchaUserValue()));
			}
			URL netUrl = new URL(url);
			// getPort is -1 when the URL names no port, so the protocol default is used, e.g. 443
			// for the https base URL.
			int httpPort = (netUrl.getPort() == -1) ? netUrl.getDefaultPort() : netUrl.getPort();
			HttpHost target = new HttpHost(netUrl.getHost(), httpPort, netUrl.getProtocol());
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(target, req);
			InputStream stream = resp.getEntity().getContent();
			return Authorization.parseResponse((String) StringStreamIO.INSTANCE.read(stream));
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Dispatches case-insensitively on the service id; any other value starts no SDK login.
	 */
	private static void initAndAuth(final AppActivity activity, String network, JSONObject networkResponseMobile) {
		if (network.equalsIgnoreCase(FACEBOOK)) {

			// The SDK gets the server's client_id before sdkInitialize, and the callback manager
			// is kept in a static field on AuthActivity.
			FacebookSdk.setApplicationId(getClientId(networkResponseMobile));
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
			AuthActivity.fbCallbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(AuthActivity.fbCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					// On success the Facebook token becomes a service URL; the short name goes
					// along so NetworkPortals later logs out of Facebook.
					requestProfilesFromNetwork(activity, makeUrlForNetwork(FACEBOOK, loginResult.getAccessToken().getToken()), FACEBOOK_NAME, null);
				}

				@Override
				public void onCancel() {
					// Cancel and error both end the same way: log out, hide progress, and show the
					// social error with the network name.
					LoginManager.getInstance().logOut();
					activity.setProgressVisibility(View.GONE);
					activity.runOnUiThread(() -> MessageBoxFragment.show(
							activity.getResources().getString(R.string.accountDataMessageBoxTitle),
							String.format(activity.getResources().getString(R.string.auth_error_into_social), FACEBOOK_NAME)

					));


				}

				@Override
				public void onError(FacebookException error) {
					LoginManager.getInstance().logOut();
					activity.setProgressVisibility(View.GONE);

					activity.runOnUiThread(() -> MessageBoxFragment.show(
						activity.getResources().getString(R.string.accountDataMessageBoxTitle),
						String.format(activity.getResources().getString(R.string.auth_error_into_social), FACEBOOK_NAME)
					));

				}
			});
			// Requests the server's read permissions with publish_actions removed by
			// updateFacebookScope.
			LoginManager.getInstance().logInWithReadPermissions(activity,
					updateFacebookScope(networkResponseMobile));

		} else if (network.equalsIgnoreCase(VKONTAKTE)) {
			// The server's client_id is passed as the VK app id; the listener routes tokens,
			// denials and captchas.
			VKSdk.initialize(new VKSdkListener() {
				@Override
				public void onCaptchaError(VKError captchaError) {
					new VKCaptchaDialog(captchaError).show();
				}

				@Override
				public void onTokenExpired(VKAccessToken expiredToken) {
				}

				@Override
				public void onAccessDenied(VKError authorizationError) {
					// Denial logs out of VK before the message, so the next attempt starts without
					// a session.
					VKSdk.logout();
					activity.setProgressVisibility(View.GONE);

					activity.runOnUiThread(() -> MessageBoxFragment.show(
							activity.getResources().getString(R.string.accountDataMessageBoxTitle),
							String.format(activity.getResources().getString(R.string.auth_error_into_social), VKONTAKTE_NAME)
					));


				}

				@Override
				public void onReceiveNewToken(VKAccessToken newToken) {
					// Same handoff as Facebook, with the VK token and short name.
					requestProfilesFromNetwork(activity, makeUrlForNetwork(VKONTAKTE, newToken.accessToken), VKONTAKTE_NAME, null);
				}
			}, getClientId(networkResponseMobile));
			// The scope is comma separated, e.g. "friends,email" becomes ["friends", "email"].
			VKSdk.authorize(getScope(networkResponseMobile).split(","));

		} else if (network.equalsIgnoreCase(GOOGLE)) {
			// Must be set before connect(), because GoogleToken reads googleScope once onConnected
			// fires.
			googleScope = updateGoogleScope(networkResponseMobile);
			// Joins the plus.login scope and the decoded server scope with a space into one Scope.
			Scope profile = new Scope("https://www.googleapis.com/auth/plus.login " + googleScope);

			AuthActivity.googleApiClient = new GoogleApiClient.Builder(activity)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle bundle) {
							// Each successful connection starts a new token request; a reconnect
							// after WRONG_SERVICE_ANSWER comes back here.
							new GoogleToken(activity).execute();
						}

						@Override
						public void onConnectionSuspended(int i) {
							// A suspended connection is simply reconnected.
							AuthActivity.googleApiClient.connect();
						}
					})
					.addOnConnectionFailedListener(result -> {
						// Without a resolution the sign-in ends here, with the message below.
						if (AuthActivity.googleClicked && result.hasResolution()) {
							try {
								// request code of the resolution result
								activity.startIntentSenderForResult(
										result.getResolution().getIntentSender(),
										4094,
										null,
										0,
										0,
										0);
							} catch (IntentSender.SendIntentException e) {
								// If the resolution intent cannot be sent, a plain reconnect is
								// tried instead.
								AuthActivity.googleApiClient.connect();
							}
						} else {
							activity.setProgressVisibility(View.GONE);

							activity.runOnUiThread(() -> MessageBoxFragment.show(
								activity.getResources().getString(R.string.accountDataMessageBoxTitle),
								String.format(activity.getResources().getString(R.string.auth_error_into_social), GOOGLE_NAME)
							));

						}
					})
					.addApi(Plus.API)
					.addScope(profile)
					.build();
			// Set before connect so the first connection failure may start a resolution;
			// resetGoogleAuth clears it again.
			AuthActivity.googleClicked = true;
			AuthActivity.googleApiClient.connect();
		}
	}

	/**
	 * Builds the service URL. ("Facebook", "abc") gives
	 * BASE?platform=android&service=Facebook&gen_ap=1&access_token=abc, while the BITRIX id gives
	 * BASE?gen_ap=1&checkauth=Y and ignores the token. A non-empty joining secret is appended as
	 * check_register.
	 */
	public static String makeUrlForNetwork(String network, String token) {
		String url = BASE_URL_NETWORKS;
		if (network.equalsIgnoreCase(BITRIX)) {
			url = url + "?gen_ap=1&checkauth=Y";
		} else {
			url = url + BASE_URL_SERVICE_APPENDIX + network + "&gen_ap=1&access_token=" + token;
		}
		if (SignUpJoinForm.joiningSecret != null && !SignUpJoinForm.joiningSecret.isEmpty()) {
			url = url + "&check_register=" + SignUpJoinForm.joiningSecret;
		}
		return url;
	}

	/**
	 * Reopens a saved captcha only for the login-name flow, only when it has a bitmap, and only
	 * when its server and login match NativeAuthForm case-insensitively; otherwise the saved
	 * captcha is dropped and the request goes straight out. The activity must be an AuthActivity
	 * because of the casts.
	 */
	public static void requestProfilesFromNetwork(AppActivity activity, String url, String network, CaptchaOtp captchaOtpNew) {
		if (NetUtils.isNetworkAvailable()) {
			activity.setProgressVisibility(View.VISIBLE);
			if (network.equalsIgnoreCase(BITRIX_NAME) && captchaOtpNew != null && captchaOtpNew.getCaptchaBitmap() != null && captchaOtpNew.server.equalsIgnoreCase(NativeAuthForm.getServer()) &&
					captchaOtpNew.login.equalsIgnoreCase(NativeAuthForm.getLogin())) {
				CaptchaOtpDialog captchaOtpDialog = new CaptchaOtpDialog();
				captchaOtpDialog.setData(captchaOtpNew);


				// Submit resends the same URL with the typed answer; Cancel hides progress and
				// keeps the captcha so the next call can reopen it.
				captchaOtpDialog.setDialogClosedListener(((view1, captchaOtp) -> {
					if (view1.getId() == R.id.btnSubmit) {

						activity.setProgressVisibility(View.VISIBLE);
						new NetworkPortals(activity, url, network).execute(captchaOtp);
					} else if (view1.getId() == R.id.btnCancel) {
						activity.setProgressVisibility(View.GONE);
						((AuthActivity) activity).savedCaptchaOtp = captchaOtp;
					}
				}));
				captchaOtpDialog.show(activity.getSupportFragmentManager(), null);

			} else {
				((AuthActivity) activity).savedCaptchaOtp = null;
				new NetworkPortals(activity, url, network).execute();
			}
		} else {
			MessageBoxFragment.show(
					activity.getResources().getString(R.string.accountDataMessageBoxTitle),
					activity.getResources().getString(R.string.noInternetConnection));
		}
	}

	/**
	 * Credentials ("login", "ap", "name") are saved before either branch, so they are stored even
	 * when no portal is returned.
	 */
	private static void parsePortals(AppActivity activity, JSONObject body) {
		String login = getLogin(body);
		String pass = getPassword(body);
		String name = getName(body);
		NetworkAccountsStorage.saveCredentials(activity, login, pass, name);
		// In the join flow the credentials and the joining portal and secret go to SignUpJoinForm
		// instead of registering profiles.
		if (SignUpJoinForm.isJoinProcess) {
			Bundle bundle = new Bundle();
			bundle.putString("extra_args_portal", SignUpJoinForm.joiningPortal);
			bundle.putString("extra_args_secret", SignUpJoinForm.joiningSecret);
			bundle.putString("extra_args_login", login);
			bundle.putString("extra_args_pass", pass);
			bundle.putString("extra_args_name", name);
			NativeAuthForm.resetAllFieldsBecauseSuccess();
			TopmostFragments.remove(SignUpInputForm.class);
			TopmostFragments.show(SignUpJoinForm.class, bundle);
		} else {
			try {
				// Each profile "URL" is prepared as a SOCIAL account, then the account list is
				// shown. An empty array shows the no-portals dialog, and a missing "profiles" key
				// throws into the catch below.
				if (body.getJSONArray("profiles").length() >= 1) {
					for (int idx = 0; idx < body.getJSONArray("profiles").length(); idx++) {
						ManualAuthorization.prepareForRequest(activity, Authorization.AuthType.SOCIAL, getServer(body.getJSONArray("profiles"), idx), login, pass, null);
					}
					TopmostFragments.show(Bitrix24AccountsFragment.class);
					TopmostFragments.remove(SignUpInputForm.class);
					NativeAuthForm.resetAllFieldsBecauseSuccess();
				} else {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.setTitle(R.string.accountDataMessageBoxTitle);
					dialog.setMessage(R.string.auth_form_no_portals);
					dialog.setPositiveButton(R.string.ok, null);
					dialog.create().show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(R.string.accountDataMessageBoxTitle);
				dialog.setMessage(R.string.auth_error_unknown_server_response);
				dialog.setPositiveButton(R.string.ok, null);
				dialog.create().show();
			}
		}
		// Runs after every branch, so progress is hidden however parsing ends.
		activity.setProgressVisibility(View.GONE);
	}

	/**
	 * Adds a SOCIAL account for the URL, or updates the stored one.
	 */
	public static void createPortal(URL url, String login, String pass) {
		UserAccount portal = new UserAccount(Authorization.AuthType.SOCIAL, url, login, pass);
		AccountStorage.addOrUpdate(portal);
	}

	private static void closeProgressShowMessage(AppActivity activity, String title, String message) {
		activity.setProgressVisibility(View.GONE);
		MessageBoxFragment.show(title, message);
	}


	/**
	 * These readers use optString, which yields an empty string rather than null for a missing
	 * key.
	 */
	private static String getClientId(JSONObject networkResponseMobile) {
		return networkResponseMobile.optString("client_id");
	}

	private static String getScope(JSONObject networkResponseMobile) {
		return networkResponseMobile.optString("scope");
	}

	/**
	 * Reads the "URL" of profile idx; parsePortals supplies indexes within the array length.
	 */
	private static String getServer(JSONArray profiles, int idx) {
		return profiles.optJSONObject(idx).optString("URL");
	}

	private static String getLogin(JSONObject networkResponseMobile) {
		return networkResponseMobile.optString("login");
	}

	private static String getPassword(JSONObject networkResponseMobile) {
		return networkResponseMobile.optString("ap");
	}

	private static String getName(JSONObject networkResponseMobile) {
		return networkResponseMobile.optString("name");
	}


	/**
	 * Splits the server scope and drops publish_actions, e.g. "email,publish_actions,user_friends"
	 * becomes [email, user_friends].
	 */
	private static Collection<String> updateFacebookScope(JSONObject networkResponseMobile) {
		Collection<String> ret = new ArrayList<>(Arrays.asList(getScope(networkResponseMobile).split(",")));
		if (ret.contains("publish_actions")) {
			ret.remove("publish_actions");

		}
		return ret;
	}

	/**
	 * URL-decodes the scope, e.g. "email%20profile" becomes "email profile"; the result is null
	 * only if UTF-8 is reported unsupported.
	 */
	private static String updateGoogleScope(JSONObject networkResponseMobile) {
		String ret = null;
		try {
			ret = URLDecoder.decode(getScope(networkResponseMobile), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * When connected, forgets the default account, revokes access and disconnects. googleClicked
	 * is always cleared, so later connection failures show a message and start no resolution.
	 */
	private static void resetGoogleAuth() {
		if (AuthActivity.googleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(AuthActivity.googleApiClient);
			Plus.AccountApi.revokeAccessAndDisconnect(AuthActivity.googleApiClient);
			AuthActivity.googleApiClient.disconnect();
		}
		AuthActivity.googleClicked = false;
	}

	/**
	 * Expects a short name; other names, such as the login-name flow's, log out of nothing.
	 */
	private static void resetFacebookVkontakteAuth(final String currentNetwork) {
		if (currentNetwork.equalsIgnoreCase(FACEBOOK_NAME)) {
			LoginManager.getInstance().logOut();
		} else if (currentNetwork.equalsIgnoreCase(VKONTAKTE_NAME)) {
			VKSdk.logout();
		}
	}

	/**
	 * Runs after the Google client connects: fetches an OAuth token for the signed-in account with
	 * googleScope and posts it to the service.
	 */
	public static class GoogleToken extends AsyncTask<Void, Void, Authorization.Response> {
		AppActivity appActivity;
		String currentToken = "";

		public GoogleToken(AppActivity activity) {
			this.appActivity = activity;
		}

		@Override
		protected Authorization.Response doInBackground(Void... params) {
			try {
				// GoogleAuthUtil takes scopes as "oauth2:" followed by space-separated scopes.
				String scopes = "oauth2:" + googleScope;
				currentToken = GoogleAuthUtil.getToken(AppActivity.instance, Plus.AccountApi.getAccountName(AuthActivity.googleApiClient), scopes);


				if (currentToken != null && !currentToken.isEmpty()) {
					// A null network means no Basic header; an empty or null token leaves the
					// result null.
					return requestNetwork(appActivity, makeUrlForNetwork(GOOGLE, currentToken), null, null);
				}
			} catch (GoogleAuthException g) {
				g.printStackTrace();
				try {
					// Turns the failure into a response carrying FINGER_PRINT, so onPostExecute
					// shows the social error message.
					Authorization.Response fingerPrintError = new Authorization.Response(RequestState.None);
					fingerPrintError.responseBody = "{error:'" + ERROR_FINGER_PRINT + "'}";
					fingerPrintError.responseJson = new JSONObject(fingerPrintError.responseBody);
					return fingerPrintError;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * Success parses portals and then revokes Google access. WRONG_SERVICE_ANSWER invalidates
		 * the cached token and reconnects, which runs a fresh GoogleToken while progress stays
		 * visible. Every other outcome resets Google and shows a message.
		 */
		@Override
		protected void onPostExecute(Authorization.Response resp) {
			super.onPostExecute(resp);
			if (resp != null) {
				// With a null default, optString returns null only when "error" is absent, which
				// marks success.
				if (resp.responseJson.optString("error", null) == null) {
					parsePortals(appActivity, resp.responseJson);
					resetGoogleAuth();
				} else if (resp.responseJson.optString("error").equalsIgnoreCase(ERROR_WRONG_SERVICE_ANSWER)) {
					GoogleAuthUtil.invalidateToken(appActivity, currentToken);
					AuthActivity.googleApiClient.disconnect();
					AuthActivity.googleApiClient.connect();
				} else if (resp.responseJson.optString("error").equalsIgnoreCase(ERROR_FINGER_PRINT) || resp.responseJson.optString("error").equalsIgnoreCase(ERROR_UNKNOWN_USER)) {
					resetGoogleAuth();

					closeProgressShowMessage(appActivity,
							appActivity.getString(R.string.accountDataMessageBoxTitle),
							String.format(
									appActivity.getString(R.string.auth_error_into_social),
									GOOGLE_NAME));


				} else if (resp.responseJson.optString("error").equalsIgnoreCase(ERROR_WRONG_AUTH)) {
					resetGoogleAuth();
					closeProgressShowMessage(appActivity,
							appActivity.getString(R.string.accountDataMessageBoxTitle),
							appActivity.getString(R.string.invalid_auth));

				} else {
					resetGoogleAuth();
					closeProgressShowMessage(appActivity,
							appActivity.getString(R.string.accountDataMessageBoxTitle),
							appActivity.getString(R.string.auth_error_unknown));
				}
			} else {
				resetGoogleAuth();
				closeProgressShowMessage(appActivity,
						appActivity.getString(R.string.accountDataMessageBoxTitle),
						appActivity.getString(R.string.auth_error_unknown_server_response));
			}
		}
	}

	/**
	 * Posts a Facebook, VK or login-name request, optionally with a captcha answer, and handles
	 * the reply.
	 */
	public static class NetworkPortals extends AsyncTask<CaptchaOtp, Void, Authorization.Response> {
		AppActivity appActivity;
		private final String url;
		private String currentSocialNetworkName;

		public NetworkPortals(AppActivity activity, String url, String netName) {
			this.appActivity = activity;
			this.url = url;
			this.currentSocialNetworkName = netName;
		}

		@Override
		protected Authorization.Response doInBackground(CaptchaOtp... captchaOtp) {
			// execute() with no arguments gives an empty array, so no captcha is sent.
			return requestNetwork(appActivity, url, currentSocialNetworkName, (captchaOtp.length > 0) ? captchaOtp[0] : null);
		}

		@Override
		protected void onPostExecute(Authorization.Response resp) {
			super.onPostExecute(resp);
			((AuthActivity) appActivity).savedCaptchaOtp = null;
			if (resp != null) {
				if (resp.responseJson.optString("error", null) == null) {
					parsePortals(appActivity, resp.responseJson);
					resetFacebookVkontakteAuth(currentSocialNetworkName);
				} else if (resp.responseJson.optString("error").equalsIgnoreCase(ERROR_UNKNOWN_USER)) {
					resetFacebookVkontakteAuth(currentSocialNetworkName);
					closeProgressShowMessage(appActivity,
							appActivity.getString(R.string.accountDataMessageBoxTitle),
							String.format(
									appActivity.getString(R.string.auth_error_into_social),
									currentSocialNetworkName));

				} else if (resp.responseJson.optString("error").equalsIgnoreCase(ERROR_WRONG_AUTH) && resp.responseJson.has("captchaCode")) {
					CaptchaOtpDialog captchaOtpDialog = new CaptchaOtpDialog();
					captchaOtpDialog.setData(new CaptchaOtp(
							appActivity,
							resp.responseJson.optString("captchaCode", ""),
							resp.responseJson.optString("captchaURL", ""),
							resp.responseJson.optString("needOtp", "false"),
							NativeAuthForm.getServer(),
							NativeAuthForm.getLogin()));


					captchaOtpDialog.setDialogClosedListener(((view1, captchaOtp) -> {
						if (view1.getId() == R.id.btnSubmit) {

							appActivity.setProgressVisibility(View.VISIBLE);
							new NetworkPortals(appActivity, url, currentSocialNetworkName).execute(captchaOtp);
						} else if (view1.getId() == R.id.btnCancel) {
							appActivity.setProgressVisibility(View.GONE);
							((AuthActivity) appActivity).savedCaptchaOtp = captchaOtp;
						}
					}));
					captchaOtpDialog.show(appActivity.getSupportFragmentManager(), null);

				} else if (resp.responseJson.optString("error").equalsIgnoreCase(ERROR_WRONG_AUTH)) {
					resetFacebookVkontakteAuth(currentSocialNetworkName);
					closeProgressShowMessage(appActivity,
							appActivity.getString(R.string.accountDataMessageBoxTitle),
							appActivity.getString(R.string.invalid_auth));
				} else {
					resetFacebookVkontakteAuth(currentSocialNetworkName);
					closeProgressShowMessage(appActivity,
							appActivity.getString(R.string.accountDataMessageBoxTitle),
							appActivity.getString(R.string.auth_error_unknown));
				}
			} else {
				resetFacebookVkontakteAuth(currentSocialNetworkName);
				closeProgressShowMessage(appActivity,
						appActivity.getString(R.string.accountDataMessageBoxTitle),
						appActivity.getString(R.string.auth_error_unknown_server_response));
			}
		}

	}

	/**
	 * Expects params[0] as the URL and params[1] as the service id.
	 */
	public static class NetworkInfo extends AsyncTask<String, Void, JSONObject> {
		AppActivity appActivity;
		String currentNetwork = "";

		public NetworkInfo(AppActivity context) {
			appActivity = context;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stored here because onPostExecute receives only the JSON result.
			currentNetwork = params[1];
			Authorization.Response resp = requestNetwork(appActivity, params[0], null, null);
			return (resp != null) ? resp.responseJson : null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Both a failed request and a reply without a "mobile" object end with the
			// unknown-response message.
			if (result != null && result.optJSONObject("mobile") != null) {
				initAndAuth(appActivity, currentNetwork, result.optJSONObject("mobile"));
			} else {
				closeProgressShowMessage(appActivity,
						appActivity.getString(R.string.accountDataMessageBoxTitle),
						appActivity.getString(R.string.auth_error_unknown_server_response));
			}
		}
	}

}
