/*
 * Sends the confirmation check for a sign-up link and reacts to its answer. The query parameters
 * of the incoming link are copied onto the check request, and the JSON reply is judged by its
 * message code. On success the verify form is replaced by the confirmation form, which receives
 * the portal domain taken from the same link.
 */
package com.midavel.android.auth;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.dialogs.MessageBoxFragment;
import com.midavel.android.fragments.TopmostFragments;

import org.json.JSONObject;

public class SignUpConfirm extends SignUpRequest {

    /**
     * Incoming link. Its query parameters supply the user id, the code, an optional extra value
     * and the portal domain; both the request builder and the success handler read it.
     */
    private final Uri uri;

    public SignUpConfirm(@NonNull AppActivity context, @NonNull Uri uri) {
        super(context);
        this.uri = uri;
    }

    @NonNull
    @Override
    public Uri.Builder createUriBuilder() {
        Uri.Builder builder = Uri.parse("https://www.signup-portal.example/checkauth.php")
                .buildUpon()
                .appendQueryParameter("confirm", "yes")
                .appendQueryParameter("confirm_user_id", uri.getQueryParameter("confirm_user_id"))
                .appendQueryParameter("confirm_code", uri.getQueryParameter("confirm_code"));

        // The parameter name comes from a string resource, so the link and the app's resources
        // must agree on it.
        String secretParameter = uri.getQueryParameter(context.getString(R.string.signup_uri_secret_parameter));

        // Only a present, non-empty value is forwarded. A link without it produces a request with
        // just the three fixed parameters.
        if (secretParameter != null && !secretParameter.isEmpty()) {
            builder.appendQueryParameter("check_register", secretParameter);
        }

        return builder;
    }

    @Override
    public void handleSuccess() {
        Bundle args = new Bundle();

        args.putString("extra_args_portal",
                uri.getQueryParameter(context.getString(R.string.signup_uri_domain_parameter)));

        TopmostFragments.remove(SignUpVerifyForm.class);
        TopmostFragments.show(SignUpConfirmForm.class, args);
    }

    @Override
    public void handleResponse(JSONObject jsonObject) {
        // With the "" default, a reply without MESSAGE_CODE falls to the error branch. The match
        // ignores case, so "e06" also counts as success, and any other code shows the generic
        // unknown-error message.
        String status = jsonObject.optString("MESSAGE_CODE", "");

        if (!status.isEmpty() && status.equalsIgnoreCase("E06"))
            handleSuccess();
        else
            MessageBoxFragment.show(getTitleForErrorAlert(), context.getString(R.string.signup_error_unknown));
    }
}
