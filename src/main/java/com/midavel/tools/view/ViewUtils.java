/*
 * Adds and removes views through the Activity's UI thread, so any thread can call them. show calls
 * hide first, so a view still inside some parent is removed before it is added to the new
 * container.
 */
package com.midavel.tools.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {
	
	@SuppressWarnings("unchecked")
    public static <T> T findViewByResourceId(View container, int resourceId) {
		return (T) container.findViewById(resourceId);
	}
	
	public static void show(final Activity activity, final View view, final ViewGroup container) {
		hide(activity, view);
		
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	container.addView(view);
            }
        });
	}
	
	public static void hide(final Activity activity, final View view) {
		final ViewParent parent = view.getParent();
		// A view with no parent is already detached, so nothing is posted.
		if (parent == null) {
			return;
		}
		
		if (parent instanceof ViewGroup) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ViewGroup) parent).removeView(view);
				}
			});
		}
	}
	
}
