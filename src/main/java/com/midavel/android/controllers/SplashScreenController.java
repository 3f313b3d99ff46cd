/*
 * Drives a splash overlay and a popup loading indicator that live in the root view of the
 * context's topmost view. The constructor finds all views once, tints the progress bar white, sets
 * the splash image for the current orientation and resets it on every configuration change the
 * context reports. Visibility changes go through runOnUiThread, while splash text updates are
 * posted to the text view's own queue. The context must be both an Activity and a SliderContext,
 * since it is cast to each.
 */
package com.midavel.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.context.SliderContext;
import com.midavel.tools.view.BitrixProgressBar;

public class SplashScreenController {

    private final Context context;
    private final View topmostView;
    private ViewGroup splashScreenView;
    private ImageView mImage;
    private BitrixProgressBar mProgress;
    private TextView mText;
    private TextView mPopupProgressText;
    private ViewGroup mPopupProgressContainer;

    public SplashScreenController(Context context) {
        this.context = context;
        this.topmostView = ((SliderContext) context).topmost().getRootView();
        splashScreenView = (ViewGroup) topmostView.findViewById(R.id.splash_screen);
        mImage = (ImageView) topmostView.findViewById(R.id.splash);
        mProgress = (BitrixProgressBar) topmostView.findViewById(R.id.splashProgress);
        mText = (TextView) topmostView.findViewById(R.id.splashText);
        mPopupProgressText = (TextView) topmostView.findViewById(R.id.loadingText);
        mPopupProgressContainer = (ViewGroup) topmostView.findViewById(R.id.popupProgressContainer);

        mProgress.setColor(Color.WHITE);
        mImage.setImageResource(getBackgroundResourceId());
        // The popup container may be absent from the layout, so every popup method checks it for
        // null; the splash views are used without checks.
        if (mPopupProgressContainer != null) {
            mPopupProgressContainer.setOnTouchListener((v, event) -> false);
        }
        ((SliderContext) context).onConfigurationChanged()
                .subscribe(c -> rebuild());
    }

    public void showPopupLoader(final String loadingText) {
        // The GONE check runs on the caller's thread, so a call while the popup is INVISIBLE or
        // already showing does nothing, and its text is not changed.
        if (mPopupProgressContainer != null && mPopupProgressContainer.getVisibility() == View.GONE)
            ((Activity) context).runOnUiThread(() -> {
                if (mPopupProgressContainer != null) {
                    mPopupProgressContainer.setVisibility(View.VISIBLE);
                    // A null or empty text falls back to the loading_webview string.
                    mPopupProgressText.setText(loadingText == null || loadingText.isEmpty() ? context.getString(R.string.loading_webview) : loadingText);
                }
            });
    }

    public void setPopupLoaderText(String loadingText) {
        ((Activity) context).runOnUiThread(() -> {
            if (mPopupProgressContainer != null) {
                mPopupProgressText.setText(loadingText);
            }
        });
    }

    public void hidePopupLoader() {
        // Only a VISIBLE popup is hidden; an INVISIBLE one is left as it is.
        if (mPopupProgressContainer != null && mPopupProgressContainer.getVisibility() == View.VISIBLE) {
            ((Activity) context).runOnUiThread(() -> {
                if (mPopupProgressContainer != null) {
                    mPopupProgressContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    public void show() {
        if (!isShow()) {
            ((Activity) context).runOnUiThread(() -> {
                // Each time the splash appears, text and progress start hidden until setText or
                // showProgressBar reveal them again.
                mText.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.INVISIBLE);
                splashScreenView.setVisibility(View.VISIBLE);
            });
        }
    }

    public void hide() {
        ((Activity) context).runOnUiThread(() -> splashScreenView.setVisibility(View.GONE));
    }

    private void rebuild() {
        ((Activity) context).runOnUiThread(() -> mImage.setImageResource(getBackgroundResourceId()));
    }

    @DrawableRes
    private int getBackgroundResourceId() {
        DisplayInfo displayInfo = new DisplayInfo((Activity) context);
        // Portrait is the default whenever the display is not reported as landscape.
        return displayInfo.isOrientationLandscape() ? R.drawable.default_landscape_2x : R.drawable.default_portrait_2x;
    }

    public boolean isShow() {
        // INVISIBLE counts as not shown, so show() will make such a splash visible again.
        return splashScreenView.getVisibility() == View.VISIBLE;
    }

    public void setText(@StringRes int resourceID) {
        mText.post(() -> mText.setText(resourceID));
        // animateText posts after the text post, and the view's queue runs in order, so the text
        // is set before it is revealed.
        animateText();
    }

    public void setText(String text) {
        mText.post(() -> mText.setText(text));
        animateText();
    }

    private void animateText() {
        mText.post(() -> {
            if (mText.getVisibility() != View.VISIBLE)
                mText.setVisibility(View.VISIBLE);

            // The fade-in plays only if the view's alpha was lowered below 1; a fully opaque view
            // just appears.
            if (mText.getAlpha() < 1F) {
                // Анимация появления запускается асинхронно через post
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein_slow);
                mText.startAnimation(animation);
            }
        });
    }

    public void showProgressBar() {
        ((Activity) context).runOnUiThread(() -> mProgress.setVisibility(View.VISIBLE));
    }
}
