/*
 * Wraps a GestureDetector that is fed every touch the view receives. Subclasses supply
 * onVerticalFling, which the detector calls only for flings that are mostly vertical.
 */
package com.midavel.android.web;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a WebView that reports its vertical flings to onVerticalFling. It never
 * consumes the touch, so the web view still handles it.
 */
public abstract class OnWebViewGestureListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnWebViewGestureListener(Context context, WebView webView) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as vertical when its vertical speed exceeds its horizontal one;
                // one with both speeds equal is ignored.
                if (Math.abs(velocityY) > Math.abs(velocityX)) {
                    onVerticalFling(velocityY);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * @param velocity the fling's vertical velocity in pixels per second, positive downwards
     */
    public abstract void onVerticalFling(float velocity);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false passes the event on, so the web view scrolls and handles clicks as
        // usual.
        return false;
    }
}
