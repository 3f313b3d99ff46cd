/*
 * Base fragment for the sign-up screens: it inflates a shared frame, lets a subclass pick the
 * inner layout and read its arguments, and swallows the back key while shown. onViewCreated calls
 * setInflatedLayout before inflating inflatedResourcesId into form_content, then handleArguments.
 * The close button is the way out: it unregisters the key blocker, clears joining state in
 * SignUpJoinForm and NativeAuthForm, returns to the accounts list with the toolbar's status bar
 * background, and removes this fragment. The EXTRA_ARGS constants are the Bundle keys shared with
 * callers such as NativeAuthForm.
 */
package com.midavel.android.auth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.accounts.Bitrix24AccountsFragment;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.context.SliderContext;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.navigation.ActionBar;
import com.googlecode.totallylazy.Option;

public abstract class SignUp extends Fragment implements AppActivity.KeyInterceptor, View.OnClickListener {
    public static final String EXTRA_ARGS_PORTAL = "extra_args_portal";
    public static final String EXTRA_ARGS_CLIENT_ID = "extra_args_client_id";
    public static final String EXTRA_ARGS_SECRET = "extra_args_secret";
    public static final String EXTRA_ARGS_NAME = "extra_args_name";
    public static final String EXTRA_ARGS_LOGIN = "extra_args_login";
    public static final String EXTRA_ARGS_EMAIL = "extra_args_email";
    public static final String EXTRA_ARGS_PASS = "extra_args_pass";
    public static final String EXTRA_ARGS_WAIT_CONFIRM = "extra_args_wait_confirm";
    public static final String EXTRA_ARGS_WAIT_TEXT_RES_ID = "extra_args_wait_text_res_id";
    public static final String EXTRA_ARGS_ACCOUNT_HASHCODE = "extra_args_account_hashcode";

    /**
     * Each subclass sets this in setInflatedLayout; onViewCreated reads it right after that call.
     */
    public int inflatedResourcesId;
    /**
     * Static, so it holds the value from the most recently created screen. With a non-null root,
     * View.inflate attaches the layout to that root and returns the root, so this is the
     * form_content container rather than the inner layout's top view.
     */
    public static View inflatedView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signup, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the inflate below, which reads inflatedResourcesId.
        setInflatedLayout();
        ((AppActivity) getActivity()).registerKeyEventInterceptor(this);
        inflatedView = View.inflate(getContext(), inflatedResourcesId, (ViewGroup) view.findViewById(R.id.form_content));
        handleArguments(getArguments());

        ActionBar.setStatusBarBackground(Option.option(new ColorDrawable(Color.BLACK)));
        view.findViewById(R.id.close_signup).setOnClickListener(this);
    }

    public abstract void setInflatedLayout();
    public abstract void handleArguments(Bundle arguments);

    /**
     * Returns true for every back key release and does nothing else, so back is swallowed until
     * onClick unregisters it on close.
     */
    @Override
    public boolean interceptKey(int keyCode, KeyEvent keyEvent) {
        return keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for any click, before the id is checked.
        hideSoftKeyboard(view);
        switch (view.getId()) {
            case R.id.close_signup: {
                ((AppActivity) getActivity()).unregisterKeyEventInterceptor(this);
                // Joining state is cleared in both forms before the accounts list is shown and
                // this fragment is removed.
                SignUpJoinForm.resetJoining();
                NativeAuthForm.resetJoiningFromAuth();
                showAccountsList();
                TopmostFragments.remove(getClass());
                break;
            }
        }
    }

    /**
     * Restores the status bar from the toolbar background settings, whereas
     * NativeAuthForm.hideForm uses the navigation bar settings.
     */
    public void showAccountsList() {
        TopmostFragments.show(Bitrix24AccountsFragment.class);
        AppConfig.ControllerSettings.ToolbarBackground actionbarConfig = ((AppActivity) getActivity())
            .getAppConfig().controllerSettings.toolbarBackground;
        Drawable actionbarBackground = AppConfig.createBackgroundConsideringLargeScreens((SliderContext)
            getActivity(), actionbarConfig.color, actionbarConfig.image, actionbarConfig.imageLarge);
        ActionBar.setStatusBarBackground(Option.option(actionbarBackground));
    }

    public enum StartupType {
        JOIN, AUTHORIZE
    }

    public void hideSoftKeyboard(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
