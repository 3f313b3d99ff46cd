/*
 * Confirms joining a portal with an account that has already authorized: the labels show the
 * portal and the user, and join sends a REGISTRATION authorization for that portal with the stored
 * login and password. State lives in static fields. The public ones (email, the joining values,
 * isJoinProcess) are cleared together by resetJoining, and showEmailField reaches the field
 * through the static emailField, so it needs a created view.
 */
package com.midavel.android.auth;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.accounts.NetworkAccountsStorage;
import com.midavel.android.fragments.TopmostFragments;

public class SignUpJoinForm extends SignUp {

    private static String portal;
    private static String login;
    private static String pass;
    private static String secret;
    private static String name;
    private static EditText emailField;

    public static String email;
    public static String joiningPortal;
    public static String joiningSecret;
    public static String joiningClientId;
    public static boolean isJoinProcess;

    @Override
    public void setInflatedLayout() {
        inflatedResourcesId = R.layout.signup_join_form;
    }

    @Override
    public void handleArguments(@Nullable Bundle args) {
        // Missing values default to "" so later isEmpty calls and labels never see null.
        portal = args != null ? args.getString("extra_args_portal", "") : "";
        login = args != null ? args.getString("extra_args_login", "") : "";
        pass = args != null ? args.getString("extra_args_pass", "") : "";
        secret = args != null ? args.getString("extra_args_secret", "") : "";
        name = args != null ? args.getString("extra_args_name", "") : "";
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView portalLabel = (TextView) view.findViewById(R.id.portal);
                portalLabel.setText(portal);

                TextView userLabel = (TextView) view.findViewById(R.id.user);
                // Shows the name, or the login when the name is empty.
                userLabel.setText(getString(R.string.signup_authorization_ok, name.isEmpty() ? login : name));
            }
        });

        view.findViewById(R.id.join).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.change_account).setOnClickListener(this);

        emailField = (EditText) view.findViewById(R.id.email);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.join) {
            // The portal string is parsed and rebuilt unchanged into the address passed to the
            // request.
            Uri.Builder uriBuilder = Uri.parse(portal).buildUpon();

            // Email is taken only once showEmailField has made the field visible. Otherwise the
            // static email keeps its previous value.
            if (emailField.getVisibility() == View.VISIBLE)
                email = emailField.getText().toString();

            ManualAuthorization.prepareForRequest((AppActivity) getActivity(), Authorization.AuthType.REGISTRATION, uriBuilder.build().toString(), login, pass, null);
        } else if (id == R.id.cancel) {
            // Cancel clears the joining state and shows the account list before removing this
            // form.
            resetJoining();
            showAccountsList();

            TopmostFragments.remove(getClass());
        } else if (id == R.id.change_account) {
            // Change account removes the form, opens the auth form for the same portal, then
            // deletes the stored credentials.
            TopmostFragments.remove(getClass());
            NativeAuthForm.showAuthFormForJoining(portal);
            NetworkAccountsStorage.deleteCredentials(getContext());
        }
    }

    public static void showEmailField() {
        // Posted through AppActivity.instance because it is static and has no fragment activity to
        // use.
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emailField.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Strings are reset to "" rather than null, so readers can call isEmpty on them safely.
     */
    public static void resetJoining() {
        isJoinProcess = false;
        joiningPortal = "";
        joiningSecret = "";
        joiningClientId = "";
        email = "";
    }
}
