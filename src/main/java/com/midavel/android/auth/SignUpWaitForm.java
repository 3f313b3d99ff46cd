/*
 * Shows a waiting screen after sign-up, taking its text, portal name, confirmation state and
 * account from the fragment arguments. The button stays hidden while confirmation is awaited. Once
 * it is visible, a tap shows the splash, closes this screen and starts the request for the stored
 * account.
 */
package com.midavel.android.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.Bitrix24AccountsFragment;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.fragments.TopmostFragments;

public class SignUpWaitForm extends SignUp
{
	/**
	 * Stays -1 until arguments arrive. onViewCreated passes it to getString, so the arguments must
	 * carry a real string resource id.
	 */
	private int textResourceId = -1;
	private String portal;
	private boolean waitConfirm = true;
	private UserAccount account;

	public SignUpWaitForm()
	{
		portal = "";
	}

	@Override public void setInflatedLayout()
	{
		inflatedResourcesId = R.layout.signup_wait_form;
	}

	@Override public void handleArguments(Bundle args)
	{
		if (args != null)
		{
			account = AccountStorage.find(args.getInt("extra_args_account_hashcode"));
			textResourceId = args.getInt("extra_args_wait_text_res_id", -1);
			portal = args.getString("extra_args_portal", "");
			waitConfirm = args.getBoolean("extra_args_wait_confirm", true);
		}
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Button enterPortal = (Button)view.findViewById(R.id.enter_portal);
		getActivity().runOnUiThread(() -> {
			// Only the signup_wait_ok text takes format arguments: the portal name in bold and two
			// line breaks. Any other id is shown as plain text.
			if (textResourceId == R.string.signup_wait_ok)
			{
				TextView tv = (TextView)view.findViewById(R.id.wait_text);
				tv.setText(Html.fromHtml(getString(textResourceId, "<b>" + portal + "</b>", "<br><br>")));
			}
			else ((TextView)view.findViewById(R.id.wait_text)).setText(getString(textResourceId));

			// INVISIBLE, unlike GONE, keeps the button's space in the layout while waiting.
			enterPortal.setVisibility(waitConfirm ? View.INVISIBLE : View.VISIBLE);
			enterPortal.setOnClickListener(this);
		});
	}

	@Override public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.enter_portal:
				((AppActivity)getActivity()).mSplashController.show();
				TopmostFragments.remove(this.getClass());
				Bitrix24AccountsFragment.prepareRequest(account);
				break;
		}
	}
}
