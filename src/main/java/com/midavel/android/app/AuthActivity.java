package com.midavel.android.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.Bitrix24AccountsFragment;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.auth.Authorization;
import com.midavel.android.auth.CaptchaOtp;
import com.midavel.android.auth.ManualAuthorization;
import com.midavel.android.auth.NativeAuthForm;
import com.midavel.android.auth.SignUpConfirm;
import com.midavel.android.auth.SignUpJoinForm;
import com.midavel.android.auth.SocialNetworksAuthorization;
import com.midavel.android.dialogs.MessageBoxFragment;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.navigation.ActionBar;
import com.midavel.android.plugin.RequestState;
import com.facebook.CallbackManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.googlecode.totallylazy.Option;
import com.vk.sdk.VKUIHelper;

import java.net.URL;

/**
 * The static fields belong to the class, so they outlive any single instance of this activity.
 */
public class AuthActivity extends AppActivity {
	/**
	 * Индикатор для перехода обратно к странице с формой авторизации после запуска Google OAuth
	 */
	public static boolean googleClicked = false;
	/**
	 * Контейнер для CallbackManager-а, который нужен для обработки результата в onActivityResult
	 */
	public static CallbackManager fbCallbackManager;
	public static GoogleApiClient googleApiClient;
	public static boolean isNeedDisableJS = true;
	public CaptchaOtp savedCaptchaOtp;

	@Override
	protected void onPause() {
		super.onPause();
		// The left web view is resumed only when isNeedDisableJS has been cleared. onResume sets
		// it back to true, so clearing it affects just the following pause.
		if (drawerController != null && drawerController.getLeft() != null && drawerController.getLeft().cordovaWebView() != null && !isNeedDisableJS) {
			drawerController.getLeft().cordovaWebView().handleResume(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isNeedDisableJS = true;
		VKUIHelper.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The client is connected in onActivityResult and dropped here, so no connection is held
		// while the activity is stopped.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// VKontakte
			case 61992:
				VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
				break;
			// Facebook
			case 64206:
				// fbCallbackManager must already be set when this result arrives, or this call
				// throws NullPointerException.
				fbCallbackManager.onActivityResult(requestCode, resultCode, data);
				break;
			// Google
			case 4094:
				// A cancelled or failed Google result clears googleClicked.
				if (resultCode != RESULT_OK)
					googleClicked = false;
				// connect() is skipped while a connection attempt is still in progress.
				if (googleApiClient != null && !googleApiClient.isConnecting()) {
					googleApiClient.connect();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Launch Application
	 */
	@Override
	public void showStartFragment() {
		super.showStartFragment();
		// Чистим статус родительской авторизации.
		mPref.setAuthStatus(false);

		/*
		 * Здесь некоторые действия:
		 *
		 * 1) Если это Signup, то показываем форму авторизации;
		 *
		 * 2) Если была авторизация до этого - включаем тихую авторизацию;
		 *
		 * 3) Если прошли тихую авторизацию - показываем приложение;
		 *
		 * 4) Если не прошли тихую авторизацию - показываем форму авторизации или список аккаунтов.
		 */

		final Intent appIntent = getIntent();
		if (appIntent != null) {
			final Uri launchUri = appIntent.getData();
			// если это SignUp
			if (launchUri != null && launchUri.getScheme().equals(getString(R.string.signup_scheme))) {
				// Sign-up always opens the account list, even when no accounts are stored; a
				// confirm link from the sign-up mail also confirms the sign-up, and an invitation
				// opens the sign-in form for joining its portal.
				showLoginFormOrAccountList(true);
				if (launchUri.getQueryParameter("confirm_code") != null) new SignUpConfirm(this, launchUri).execute();
				else if (launchUri.getQueryParameter(getString(R.string.signup_uri_secret_parameter)) != null) {
					SignUpJoinForm.isJoinProcess = true;
					SignUpJoinForm.joiningSecret = linkParameter(launchUri, R.string.signup_uri_secret_parameter);
					SignUpJoinForm.joiningPortal = linkParameter(launchUri, R.string.signup_uri_domain_parameter);
					SignUpJoinForm.joiningClientId = linkParameter(launchUri, R.string.signup_uri_client_id_parameter);
					NativeAuthForm.showAuthFormForJoining(SignUpJoinForm.joiningPortal);
				}
				return;
			}
		}

		UserAccount lastUsedAccount = AccountStorage.fromPreferences();
		if (lastUsedAccount != null) {
			mPref.setServer(lastUsedAccount.serverUrl);

			final URL checkoutUrl = Utils.appendUrlPath(lastUsedAccount.serverUrl, Utils.getCheckoutUrlPath());

			mSplashController.setText(R.string.try_to_authorize);
			mSplashController.showProgressBar();

			// Silent authorization reuses the stored login and password and sends cookies.
			Authorization.asyncRequest(checkoutUrl, lastUsedAccount.login, lastUsedAccount.password,
					Authorization.Cookie.USE, null, authResponse -> {
						if (authResponse.responseStatus == RequestState.Success) {
							mSplashController.setText(R.string.success_auth_message);
							// The account is refreshed from the response and stored before the app
							// starts, so the account list and saved auth data match the new
							// session.
							lastUsedAccount.updateFromAuthorizationResponse(authResponse);
							AccountStorage.addOrUpdate(lastUsedAccount);
							Authorization.saveData(lastUsedAccount, Utils.getCheckoutUrlPath(), authResponse);

							//Start
							mAppStarter.execute(lastUsedAccount.serverUrl, authResponse.responseJson, status -> {});
						} else {
							// Without a network the sign-in runs again when the connection returns.
							if (authResponse.responseStatus == RequestState.NoConnection)
								postponeAuthorization();
							// On any state other than Success, the message is shown on the splash
							// and in a dialog, and then the form or list follows.
							final String message = getString(Utils.getAuthorizationResponseMessage(authResponse));

							mSplashController.setText(message);

							final String messageBoxTitle = getString(R.string.accountDataMessageBoxTitle);
							MessageBoxFragment.show(messageBoxTitle, message);

							showLoginFormOrAccountList(false);
						}
					});
		} else {
			showLoginFormOrAccountList(false);
		}
	}

	/** The link's parameter named by the string resource, or "" when it has none. */
	private String linkParameter(Uri link, int nameResId) {
		final String value = link.getQueryParameter(getString(nameResId));
		return value != null ? value : "";
	}

	/**
	 * Показывает форму авторизации или окно выбора пользователей, в зависимости от того,
	 * сохранены ли какие то пользователи до этого или нет.
	 *
	 * @param signup Если == {@code true}, то принудительно выбрано создание аккаунта (SignUp), если
	 *               == {@code false}, то по умоляанию.
	 */
	private void showLoginFormOrAccountList(final boolean signup) {
		// The background drawable is built on the calling thread. Only the view changes below are
		// posted to the UI thread.
		final AppConfig.ControllerSettings.NavigationBarBackground navigationBarBackgroundConfig = getAppConfig().controllerSettings.navigationBarBackground;
		final Drawable navigationBarBackground = AppConfig.createBackgroundConsideringLargeScreens(this,
				navigationBarBackgroundConfig.color,
				navigationBarBackgroundConfig.image,
				navigationBarBackgroundConfig.imageLarge);

		runOnUiThread(() -> {
			mSplashController.hide();

			// With no stored accounts and no sign-up, the first-user form is shown. In every other
			// case the account list opens with the drawers locked.
			if (!signup && AccountStorage.isEmpty()) {
				NativeAuthForm.addFirstUser();
			} else {
				ActionBar.setStatusBarBackground(Option.option(navigationBarBackground));

				TopmostFragments.show(Bitrix24AccountsFragment.class);
				drawerController.lockDrawers();
			}
		});
	}

	public void onClick(final View v) {
		final int id = v.getId();
		if (id == R.id.addServer) {
			// The add-server button toggles the server field between hidden and shown.
			if (NativeAuthForm.edTxtServer.getVisibility() == View.GONE) {
				NativeAuthForm.showServerField();
			} else {
				NativeAuthForm.hideServerField();
			}
		} else if (id == R.id.buttonSave) {
			// savedCaptchaOtp may still be null here and is passed as it stands.
			ManualAuthorization.checkDataBeforeExecutingRequest(this, savedCaptchaOtp);
		} else if (id == R.id.facebook) {
			// Provider names are passed as plain strings and must match the names startSocialAuth
			// handles.
			SocialNetworksAuthorization.startSocialAuth(this, "Facebook");
		} else if (id == R.id.vkontakte) {
			SocialNetworksAuthorization.startSocialAuth(this, "VKontakte");
		} else if (id == R.id.google) {
			SocialNetworksAuthorization.startSocialAuth(this, "GoogleOAuth");
		} else if (id == R.id.buttonSignup) {
			NativeAuthForm.handleSignUpButtonClick();
		}
	}
}
