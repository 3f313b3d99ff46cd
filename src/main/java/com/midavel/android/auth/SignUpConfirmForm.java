/*
 * Shows the final sign-up screen with the portal passed under "extra_args_portal". Its enter
 * button closes the screen and opens the auth form for joining that same portal.
 */
package com.midavel.android.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.fragments.TopmostFragments;

public class SignUpConfirmForm extends SignUp {

    private String portal;

    @Override
    public void setInflatedLayout() {
        inflatedResourcesId = R.layout.signup_confirm_form;
    }

    @Override
    public void handleArguments(@Nullable Bundle args) {
        // Null args or a missing key give an empty portal, so the label and the later join call
        // get "" rather than null.
        portal = args != null ? args.getString("extra_args_portal", "") : "";
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView label = (TextView) view.findViewById(R.id.portal);
                label.setText(portal);
            }
        });

        view.findViewById(R.id.enter).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.enter) {
            // Removes this form before the auth form is shown.
            TopmostFragments.remove(getClass());
            NativeAuthForm.showAuthFormForJoining(portal);
        }
    }
}
