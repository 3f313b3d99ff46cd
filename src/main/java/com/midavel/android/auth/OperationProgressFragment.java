/*
 * Builds its view in code, with no layout file. A spinner sits above a white message in a vertical
 * column, centred inside an overlay frame that swallows taps meant for the views underneath. It
 * holds no state, so every onCreateView returns an identical new view.
 */
package com.midavel.android.auth;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midavel.android.R;

/**
 * Full-screen modal overlay with a spinner and a "please wait" message, shown on top of the app by
 * Utils.showOperationProgress through TopmostFragments.
 */
public class OperationProgressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // CENTER_HORIZONTAL lines the message up under the spinner; the column itself is centred
        // by the layout params given below.
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(new ProgressBar(context));

        TextView message = new TextView(context);
        message.setText(R.string.operation_in_progress);
        message.setTextColor(Color.WHITE);
        content.addView(message);

        FrameLayout overlay = new FrameLayout(context);
        overlay.setBackgroundColor(Color.parseColor("#99000000"));
        // Taps must not reach the views below while the operation runs.
        overlay.setClickable(true);
        // WRAP_CONTENT with Gravity.CENTER keeps the column at its natural size, centred in
        // whatever size the overlay gets.
        overlay.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return overlay;
    }
}
