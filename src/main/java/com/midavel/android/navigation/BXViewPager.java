/*
 * ViewPager whose touch interception and touch handling both depend on the public isSwipeEnabled
 * flag. With the flag off it never claims touches, so child views keep receiving them, and
 * setCurrentItem still changes pages.
 */
package com.midavel.android.navigation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager whose pages the user can swipe only while isSwipeEnabled is set; switching pages
 * from code works either way.
 */
public class BXViewPager extends ViewPager {
    public boolean isSwipeEnabled;

    public BXViewPager(Context context, boolean isSwipeEnabled) {
        super(context);
        this.isSwipeEnabled = isSwipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits: with swiping off, the superclass never sees the event and so cannot
        // start a drag.
        return isSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeEnabled && super.onTouchEvent(event);
    }
}
