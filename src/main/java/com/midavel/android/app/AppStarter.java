/*
 * Builds a SiteMap from an authorization response and, when it is usable, stores its server,
 * checkout path and map in the activity's preferences before starting the app on the UI thread.
 * The caller's callback is reached through a wrapper that first records the auth status, true only
 * for SUCCESS. A private check compares a new map's left, right and main pages and modern-style
 * flag with the map stored for the same server.
 */
package com.midavel.android.app;

import android.app.Activity;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.Pref;
import com.midavel.android.R;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.tools.functional.Fn;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStarter {
	private final AppActivity activity;

	public AppStarter(Activity activity) {
		// The cast throws ClassCastException unless the given activity is an AppActivity.
		this.activity = ((AppActivity) activity);
	}

	public void execute(final URL server, final JSONObject json,
						final Fn.VoidUnary<SiteMap.Status> callback) {
		final Fn.VoidUnary<SiteMap.Status> callbackWrapper = (status) -> {
			activity.mPref.setAuthStatus(status == SiteMap.Status.SUCCESS);
			callback.apply(status);
		};

		final SiteMap siteMap = new SiteMap(server, json);
		if (siteMap.getStatus() != SiteMap.Status.SUCCESS) {
			activity.setProgressVisibility(View.GONE);
			callbackWrapper.apply(siteMap.getStatus());

			String messageBoxTitle = activity.getString(R.string.accountDataMessageBoxTitle);

			activity.getNavigator().clear();
		} else {
			activity.setProgressVisibility(View.GONE);

			final Pref p = activity.mPref;
			p.setCheckUrl(siteMap.getCheckoutUrlPath());
			p.setLastSuccessUrl(server.toString());
			UrlRecognizer.clearCache();
			try {
				p.saveSiteMap(siteMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// let callback know about success
			callbackWrapper.apply(SiteMap.Status.SUCCESS);

			// do rest on the UI thread
			activity.runOnUiThread(() -> {
				// The server is set and the map saved before startApp runs on the UI thread.
				p.setServer(siteMap.getServer());

				try {
					p.saveSiteMap(siteMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				activity.startApp(siteMap);
			});
		}
	}

	private boolean cacheableStuffChanged(SiteMap newMap, Pref p) {
		final SiteMap oldMap = p.getSiteMap(newMap.getServer());

		boolean changed = false;

		// A server with no stored map counts as changed.
		if (oldMap == null)
			changed = true;

		// Check for differences
		if (oldMap != null) {
			final boolean schemaChanged = !stringsAreEqualOrBothNull(newMap.getLeft(), oldMap.getLeft()) ||
					!stringsAreEqualOrBothNull(newMap.getRight(), oldMap.getRight()) ||
					!stringsAreEqualOrBothNull(newMap.getMain(), oldMap.getMain());

			final boolean haveNewStyle = newMap.isModernB24Style() != oldMap.isModernB24Style();

			changed = schemaChanged || haveNewStyle;
		}

		return changed;
	}

	private boolean stringsAreEqualOrBothNull(String left, String right) {
		// Null-safe equality: (null, null) gives true, (null, "a") gives false, and ("a", "a")
		// gives true.
		return (left == null && right == null) ||
				(left != null && right != null && left.equals(right));
	}
}
