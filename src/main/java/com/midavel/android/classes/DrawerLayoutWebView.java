/*
 * Extends DrawerLayout so that touches on content under an open drawer are filtered before the
 * drawer can take them. onInterceptTouchEvent asks the activity's drawer controller which side is
 * open and measures that drawer view to decide whether a touch lies in the protected strip. It
 * then hands the event to the superclass through a wrapper that turns exceptions into "not
 * intercepted". requestDisallowInterceptTouchEvent records the latest flag, so dispatchTouchEvent
 * can briefly lift it for multi-finger gestures and restore it afterwards.
 */
package com.midavel.android.classes;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.midavel.android.AppActivity;
import com.midavel.android.controllers.DrawerLayoutController;

public class DrawerLayoutWebView extends DrawerLayout {

    private static final float UNTOUCHABLE_DRAWER_AREA_WIDTH_FACTOR = 0.75f;

    private AppActivity activity;
    private boolean isDisallowIntercept;

    public DrawerLayoutWebView(Context context) {
        super(context);
    }

    public DrawerLayoutWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is the only assignment of activity, so interception depends on the view having been
        // inflated with a context that is an AppActivity; otherwise the cast fails here or
        // activity stays null.
        activity = (AppActivity) getContext();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Remembers the last request, whether it came from a child or from dispatchTouchEvent, so
        // the multi-touch branch knows whether it has to lift it.
        isDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Cancelled events are dropped; multi-touch events are dispatched with interception temporarily allowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final boolean result;

        if (ev.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            // With two or more pointers while a child blocks interception, the flag is cleared so
            // DrawerLayout's own interception runs for this event. It is then set back so the
            // child keeps its claim for later single-pointer events.
            if (ev.getPointerCount() > 1 && isDisallowIntercept) {
                requestDisallowInterceptTouchEvent(false);
                result = super.dispatchTouchEvent(ev);
                requestDisallowInterceptTouchEvent(true);
            } else {
                result = super.dispatchTouchEvent(ev);
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final boolean result;
        final int touchX = (int) event.getX();

        DrawerLayoutController drawerController = activity.drawerController;

        // An open drawer on either side is enough to enter the filtering branch; with no
        // controller or no open drawer, the superclass decides unaided.
        if (drawerController != null && (drawerController.isOpenLeft() || drawerController.isOpenRight())) {
            /** Touches inside the untouchable part of an open drawer are never intercepted */
            final boolean touchableDrawerSide = (
                    activity.drawerController.isOpenLeft() && !isInLeftDrawerUntouchableArea(touchX)
                 || activity.drawerController.isOpenRight() && !isInRightDrawerUntouchableArea(touchX)
            );

            // Worked example: a left drawer 400 px wide gives a 300 px strip, so touchX 250 is
            // never intercepted, while touchX 350 is left to the superclass.
            result = touchableDrawerSide && safelyCallBuggySuperOnInterceptTouchEvent(event);
        } else {
            result = safelyCallBuggySuperOnInterceptTouchEvent(event);
        }

        return result;
    }

    private boolean isInLeftDrawerUntouchableArea(int touchX) {
        return touchX < untouchableAreaWidth(DrawerLayoutController.DrawerSide.LEFT);
    }

    private boolean isInRightDrawerUntouchableArea(int touchX) {
        final Resources resources = activity.getResources();
        final int screenWidth = resources.getDisplayMetrics().widthPixels;
        // Measured from the display width rather than this view's width: with a 1080 px screen and
        // a 400 px right drawer, the strip starts at 1080 - 300 = 780, so touchX 780 and above
        // counts as inside.
        return touchX >= screenWidth - untouchableAreaWidth(DrawerLayoutController.DrawerSide.RIGHT);
    }

    private int untouchableAreaWidth(DrawerLayoutController.DrawerSide side) {
        final int sideWidth = activity.getDrawerView(side).getWidth();
        // The product is truncated to an int, so a 401 px drawer yields 300 rather than 300.75.
        return (int) (sideWidth * UNTOUCHABLE_DRAWER_AREA_WIDTH_FACTOR);
    }

    /**
     * Calls the superclass implementation, treating any exception it throws as "not intercepted".
     */
    private boolean safelyCallBuggySuperOnInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception ignored) {
        }

        return false;
    }

}
