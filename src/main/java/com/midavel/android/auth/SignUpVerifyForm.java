/*
 * Shows the email-verification screen. handleArguments takes the email passed by the sign-up
 * request, or an empty string when there are no arguments. onViewCreated then renders the email in
 * bold inside the HTML message, with two line breaks.
 */
package com.midavel.android.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.midavel.android.R;

public class SignUpVerifyForm extends SignUp
{
	private String email;

	@Override public void setInflatedLayout()
	{
		inflatedResourcesId = R.layout.signup_verify_form;
	}

	@Override public void handleArguments(Bundle args)
	{
		email = args != null ? args.getString("extra_args_email", "") : "";
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		getActivity().runOnUiThread(() -> {
			TextView tv = (TextView)view.findViewById(R.id.email_verification);
			tv.setText(Html.fromHtml(getString(R.string.signup_verification_content,
					"<b>" + email + "</b>", "<br><br>")));
		});
	}
}
