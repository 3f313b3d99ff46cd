/*
 * Holds screen facts for one activity. Pixel width, height and density are read once in the
 * constructor and cached. Orientation, screen size class, the visible window frame and the status
 * bar height are read from the activity on every call. The keyboard flag, keyboard height and
 * orientation are volatile fields that other code writes through the setters, so a write on one
 * thread is visible to readers on another.
 */
package com.midavel.android.controllers;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;

public class DisplayInfo {

    private final Activity mActivity;
    private int mHeight;
    private int mWidth;
    private float scaleFactor;
    private volatile boolean keyboardOn;
    private volatile int keyboardHeight;
    private volatile int orientation;

    public DisplayInfo(Activity activity) {
        this.mActivity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // No method assigns the size fields after construction, so after a rotation getWidth and
        // getHeight still return the size measured here.
        mHeight = displayMetrics.heightPixels;
        mWidth = displayMetrics.widthPixels;
        scaleFactor = activity.getResources().getDisplayMetrics().density;

        keyboardOn = false;
        // This is the starting value only; afterwards it changes only through setOrientation,
        // while isOrientationLandscape always reads the live configuration.
        orientation = isOrientationLandscape() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        keyboardHeight = 0;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Integer division drops the remainder: a width of 1080 gives 1080 - 120 = 960, leaving one
     * ninth of the screen as margin.
     */
    public int getPopupWidth() {
        return mWidth - (mWidth / 9);
    }

    /**
     * Same rule with a quarter: a height of 1920 gives 1920 - 480 = 1440.
     */
    public int getPopupHeight() {
        return mHeight - (mHeight / 4);
    }

    /**
     * Returns the visible area of the window - the full application area that the system has been able to fit all contents of its windows in.
     * @return Rect defining the visible area of the window
     */
    public Rect getAndroidSystemRect() {
        Rect rect = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    /**
     * True only for the LARGE and XLARGE size classes; SMALL, NORMAL and UNDEFINED give false.
     */
    public boolean isLarge() {
            int screenConf = getScreenSizeConfiguration();
            return screenConf == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                    screenConf == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public boolean isOrientationLandscape() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isKeyboardOn() {
        return keyboardOn;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * The mask keeps only the size bits of screenLayout, so the result can be compared directly
     * with the SCREENLAYOUT_SIZE_* constants.
     */
    public int getScreenSizeConfiguration() {
        return mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public void setKeyboardOn(boolean keyboardOn) {
        this.keyboardOn = keyboardOn;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the framework resource is not found, so the method then
        // returns 0 rather than failing.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
