/*
 * Drives one login form, inflated once into static fields and shown over the app's topmost view
 * group, for adding, editing or joining an account. The entry points fill or clear the fields, may
 * register a back-key interceptor, and call showForm, which blackens the status bar and locks the
 * drawers. The back interceptors and resetAllFieldsBecauseSuccess close it through hideForm, which
 * restores the configured status bar background. The server field slides in and out by animating
 * stretchableView's top margin, sized from the password field, and getLogin, getPassword and
 * getServer read the trimmed input.
 */
package com.midavel.android.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.accounts.Bitrix24AccountsFragment;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.dialogs.MessageBoxFragment;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.navigation.ActionBar;
import com.midavel.tools.view.ViewUtils;
import com.googlecode.totallylazy.Option;

public class NativeAuthForm
{
	/**
	 * Holds the account passed to show or showWithoutKeyInterceptor, or null when a new account is
	 * being added; getAccount reads it back.
	 */
	private static UserAccount account= null;

	/**
	 * Read once at class initialization, so AppActivity.instance must already be set the first
	 * time this class is used; every view field below depends on it.
	 */
	static AppActivity activity= AppActivity.instance;

	static LayoutInflater layoutInflater= (LayoutInflater) activity.getSystemService(
		Activity.LAYOUT_INFLATER_SERVICE);
	/**
	 * Inflated without a parent once per class load, so every show reuses this same view along
	 * with whatever text is left in its fields.
	 */
	static View view= layoutInflater.inflate(R.layout.auth_form, null);

	/**
	 * Its top margin is what the server field methods change to open or close the space for the
	 * server input.
	 */
	static LinearLayout stretchableView= (LinearLayout) view.findViewById(R.id.stretchableView);
	static TextView portalTextView = (TextView) view.findViewById(R.id.portal);
	static EditText edTxtLogin= (EditText) view.findViewById(R.id.login);
	static EditText edTxtPassword= (EditText) view.findViewById(R.id.pass);
	/**
	 * Its visibility is what isServerFieldVisible reports.
	 */
	public static EditText edTxtServer= (EditText) view.findViewById(R.id.server);

	static LinearLayout addServerContainer = (LinearLayout) view.findViewById(R.id.addServer);
	static TextView plusText = (TextView) view.findViewById(R.id.plusText);
	static TextView actionText = (TextView) view.findViewById(R.id.actionText);
	static TextView descText = (TextView) view.findViewById(R.id.descText);
	private static TextView signUpButton = (TextView) view.findViewById(R.id.buttonSignup);

	/**
	 * Registered by show. On release of the back key it unregisters itself first so later presses
	 * are not caught again, then clears the fields, collapses the server field without animation
	 * and hides the form. It returns true only for that key release; any other key or a key-down
	 * returns false.
	 */
	public static final AppActivity.KeyInterceptor hideFormOnBack = new AppActivity.KeyInterceptor()
	{
		@Override
		public boolean interceptKey(int keyCode, KeyEvent event)
		{
			boolean res= false;

			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_BACK:
						activity.unregisterKeyEventInterceptor(this); // Aborting. So let's go back.
						resetAllInputFields();
						hideServerFieldNow();
						hideForm();
						res= true;
				}
			}

			return res;
		}
	};

	/**
	 * Has no side effect: it returns true for a back key release and false otherwise, and both
	 * resetAllFieldsBecauseSuccess and resetAllFieldsBecauseFail unregister it.
	 */
	public static AppActivity.KeyInterceptor disableButtonHandler = (keyCode, event) ->
	{
		return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
	};

	/**
	 * Registered by showAuthFormForJoining. On back release it unregisters itself, shows the
	 * accounts fragment, takes the form out of joining mode and hides it.
	 */
	public static AppActivity.KeyInterceptor authToJoiningInterceptor = new AppActivity.KeyInterceptor() {
		@Override
		public boolean interceptKey(int keyCode, KeyEvent keyEvent) {
			boolean res = false;

			if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					activity.unregisterKeyEventInterceptor(this);
					TopmostFragments.show(Bitrix24AccountsFragment.class);
					resetJoiningFromAuth();
					hideForm();
					res = true;
				}
			}

			return res;
		}
	};

	public static UserAccount getAccount()
	{
		return account;
	}

	public static void addNewUser()
	{
		show(null);
	}

	/**
	 * Unlike addNewUser, this registers no back interceptor, so this class does not handle back
	 * presses while the form is shown this way.
	 */
	public static void addFirstUser()
	{
		showWithoutKeyInterceptor(null);
	}

	public static void showAuthFormForJoining(String portal) {
		// The interceptor is registered before the form is prepared and shown, so a back press
		// right after showing is already handled.
		activity.registerKeyEventInterceptor(authToJoiningInterceptor);
		prepareAuthFormToJoining(portal);
		showForm();
	}

	public static void editUser(UserAccount accountToEdit)
	{
		show(accountToEdit);
	}

	private static void show(UserAccount accountToEdit)
	{
		// Set before the null check, so a new-user call also drops a previously edited account.
		account= accountToEdit;

		if (accountToEdit != null)
		{
			// Editing shows the stored server, login and password and expands the server field at
			// once, so the server is visible from the start.
			edTxtServer.setText(String.valueOf(accountToEdit.serverUrl));
			edTxtLogin.setText(accountToEdit.login);
			edTxtPassword.setText(accountToEdit.password);
			showServerFieldNow();
		}
		activity.registerKeyEventInterceptor(hideFormOnBack);
		showForm();
	}

	private static void showWithoutKeyInterceptor(UserAccount accountToEdit) {
		showForm();
		account= accountToEdit;
	}

	public static String getLogin()
	{
		return edTxtLogin.getText().toString().trim();
	}

	public static String getPassword()
	{
		return edTxtPassword.getText().toString().trim();
	}

	public static String getServer() {
		// Trimmed before normalizing, so trailing spaces do not hide a trailing slash.
		String server = edTxtServer.getText().toString().trim();
		return resolveServerString(server);
	}

	// Makes the address end with exactly one slash.
	private static String resolveServerString(String server) {
		// Worked example: portal//// loses one slash per loop pass until portal/ remains; portal
		// gains one to become portal/; an empty field becomes a single slash.
		if (server.endsWith("/")) {
			while (true) {
				if (server.endsWith("//")) {
					server = server.substring(0, server.length() - 1);
				} else {
					break;
				}
			}
		} else {
			server += "/";
		}

		return server;
	}

	public static boolean isServerFieldVisible()
	{
		return edTxtServer.getVisibility() == View.VISIBLE;
	}

	private static void showForm()
	{
		// The status bar change is posted to the UI thread, while the view is attached and the
		// drawers locked on the calling thread.
		activity.runOnUiThread(() -> ActionBar.setStatusBarBackground(Option.option(new ColorDrawable(Color.BLACK))));
		ViewUtils.show(activity, view, Utils.getAppTopMostViewGroup());
		activity.drawerController.lockDrawers();
	}

	private static void hideForm()
	{
		// The status bar background is rebuilt from the app config's navigation bar color, image
		// and large image via createBackgroundConsideringLargeScreens, then posted to the UI
		// thread before the view is detached.
		AppConfig.ControllerSettings.NavigationBarBackground navigationBarBackgroundSettings =
			activity.getAppConfig().controllerSettings.navigationBarBackground;
		Drawable navigationBarBackground = AppConfig.createBackgroundConsideringLargeScreens(activity,
			navigationBarBackgroundSettings.color, navigationBarBackgroundSettings.image, navigationBarBackgroundSettings.imageLarge);

		activity.runOnUiThread(
			() -> ActionBar.setStatusBarBackground(Option.option(navigationBarBackground))
		);
		ViewUtils.hide(activity, view);
	}

	/**
	 * Used after a successful login. It hides the progress indicator, then on the UI thread drops
	 * the back-key blocker, clears the fields, collapses the server field and hides the form.
	 */
	public static void resetAllFieldsBecauseSuccess()
	{
		activity.setProgressVisibility(View.GONE);
		activity.runOnUiThread(() -> {
			activity.unregisterKeyEventInterceptor(disableButtonHandler);
			resetAllInputFields();
			hideServerFieldNow();
			hideForm();
		});
	}

	/**
	 * After a failed login only the progress indicator and the back-key blocker are undone; the
	 * form stays open with its input.
	 */
	public static void resetAllFieldsBecauseFail()
	{
		activity.setProgressVisibility(View.GONE);
		activity.runOnUiThread(() -> activity.unregisterKeyEventInterceptor(disableButtonHandler));
	}

	public static void hideSoftKeyboard()
	{
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
			hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void resetAllInputFields()
	{
		edTxtServer.setText(null);
		edTxtLogin.setText(null);
		edTxtPassword.setText(null);
	}

	public static void showMessageBox(String message)
	{
		MessageBoxFragment.show(activity.getString(R.string.accountDataMessageBoxTitle), message);
	}

	/**
	 * Animates stretchableView's top margin over 300 ms from the password field's top margin m to
	 * m plus getAppearingViewHeight. With m = 10 and a measured height of 40, the height value is
	 * 50 and the margin ends at 60. Only when the animation ends are the server field shown and
	 * the texts switched, posted to the UI thread.
	 */
	public static void showServerField()
	{
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams)stretchableView.getLayoutParams());
				layoutParams.topMargin = getAppearingViewTopMargin() + (int) (getAppearingViewHeight() * interpolatedTime);
				stretchableView.setLayoutParams(layoutParams);
			}
		};
		a.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						edTxtServer.setVisibility(View.VISIBLE);
						plusText.setVisibility(View.INVISIBLE);
						actionText.setText(activity.getResources().
							getString(R.string.auth_form_hide_portal_big_description));
						descText.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		a.setDuration(300);
		stretchableView.startAnimation(a);
	}

	/**
	 * Reaches the same end state as showServerField without animation; show uses it when opening
	 * an existing account.
	 */
	public static void showServerFieldNow()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) stretchableView.getLayoutParams());
				layoutParams.topMargin = getAppearingViewTopMargin() + (getAppearingViewHeight());
				stretchableView.setLayoutParams(layoutParams);

				edTxtServer.setVisibility(View.VISIBLE);
				plusText.setVisibility(View.INVISIBLE);
				actionText.setText(activity.getResources().
					getString(R.string.auth_form_hide_portal_big_description));
				descText.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Hides the server field at once, then animates the margin down over 300 ms. A separate thread
	 * sleeps the same 300 ms before posting the restore of the plus sign and texts, so they
	 * reappear about when the animation ends.
	 */
	public static void hideServerField()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				edTxtServer.setVisibility(View.GONE);
			}
		});

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams)stretchableView.getLayoutParams());
				// At interpolatedTime 0 this is getAppearingViewHeight and at 1 it is
				// getAppearingViewTopMargin; with m = 10 and a measured height of 40, the margin
				// runs from 50 down to 10.
				layoutParams.topMargin = getAppearingViewHeight() - (int)
					((getAppearingViewHeight() - getAppearingViewTopMargin()) * interpolatedTime);
				stretchableView.setLayoutParams(layoutParams);
			}
		};
		a.setDuration(300);
		stretchableView.startAnimation(a);

		new Thread()
		{
			public void run()
			{
				try
				{
					sleep(300);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						plusText.setVisibility(View.VISIBLE);
						actionText.setText(activity.getResources().
							getString(R.string.auth_form_add_portal_big_description));
						descText.setVisibility(View.VISIBLE);
					}
				});
			}
		}.start();
	}

	public static void hideServerFieldNow()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				edTxtServer.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams)stretchableView.getLayoutParams());
				// The expression reduces to getAppearingViewTopMargin, the same final margin the
				// animated hide reaches.
				layoutParams.topMargin = getAppearingViewHeight() - (getAppearingViewHeight() - getAppearingViewTopMargin());
				stretchableView.setLayoutParams(layoutParams);
				plusText.setVisibility(View.VISIBLE);
				actionText.setText(activity.getResources().
					getString(R.string.auth_form_add_portal_big_description));
				descText.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Switches the form to joining mode. It shows the portal label and sign-up button, empties the
	 * fields, collapses the server field and makes the add-server control invisible.
	 */
	private static void prepareAuthFormToJoining(String portal) {
		activity.runForegroundAction(() -> {
			updatePortal(portal);
			resetAllInputFields();
			hideServerFieldNow();
			addServerContainer.setVisibility(View.INVISIBLE);
		});
	}

	/**
	 * Reverses prepareAuthFormToJoining. The empty portal makes updatePortal hide both the label
	 * and the sign-up button.
	 */
	public static void resetJoiningFromAuth() {
		activity.runForegroundAction(() -> {
			updatePortal("");
			resetAllInputFields();
			addServerContainer.setVisibility(View.VISIBLE);
		});
	}

	/**
	 * Visibility follows the text: an empty portal hides the label and sign-up button. portal must
	 * not be null, since isEmpty is called on it.
	 */
	private static void updatePortal(String portal) {
		activity.runOnUiThread(() -> {
			portalTextView.setText(portal);
			portalTextView.setVisibility(portal.isEmpty() ? View.GONE : View.VISIBLE);
			signUpButton.setVisibility(portal.isEmpty() ? View.GONE : View.VISIBLE);
		});
	}

	public static void handleSignUpButtonClick() {
		Bundle args = new Bundle();
		// The portal shown on the form is passed on as the sign-up portal argument, with the
		// invitation's secret and client id.
		args.putString(SignUp.EXTRA_ARGS_PORTAL, portalTextView.getText().toString());
		args.putString(SignUp.EXTRA_ARGS_SECRET, SignUpJoinForm.joiningSecret);
		args.putString(SignUp.EXTRA_ARGS_CLIENT_ID, SignUpJoinForm.joiningClientId);
		TopmostFragments.show(SignUpInputForm.class, args);
	}

	/**
	 * The password field is the reference for the animations; its top margin is stretchableView's
	 * collapsed margin.
	 */
	private static int getAppearingViewTopMargin() {
		return ((LinearLayout.LayoutParams) edTxtPassword.getLayoutParams()).topMargin;
	}

	private static int getAppearingViewHeight() {
		// measure(0, 0) passes UNSPECIFIED specs, so this gives the field's natural height whether
		// or not it has been laid out; the top margin is added to it.
		edTxtPassword.measure(0, 0);
		return getAppearingViewTopMargin() + edTxtPassword.getMeasuredHeight();
	}
}
