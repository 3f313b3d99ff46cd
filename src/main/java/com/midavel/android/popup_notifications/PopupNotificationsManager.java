/*
 * Shows, replaces and hides popup notifications inside web-view pages, driven by JSON params from
 * web callers. Two static maps hold the shared state. The first holds registered notices by group
 * and id, and the second holds at most one shown notice per group. A show request rebuilds the
 * stored notice, gives it a swipe/tap touch listener, and either adds its view or puts it in the
 * slot of the group's visible view. Every hide goes through the private hideNotification, which
 * removes the view on the UI thread and reports to the owner's onHideAfter callback.
 */
package com.midavel.android.popup_notifications;

import android.os.Handler;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.midavel.android.context.SliderContext;
import com.midavel.android.events.Herald;
import com.midavel.android.navigation.Page;
import com.midavel.android.navigation.PageChanged;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupNotificationsManager {
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile PopupNotificationsManager uniqueInstance;
	private SliderContext activity;
	/**
	 * Static, so registered notices outlive an instance replaced for a new activity; keyed by
	 * group id, then notice id.
	 */
	private static HashMap <String, HashMap<String, PopupNotification>> createdNotifications = new HashMap<String, HashMap<String, PopupNotification>>();
	/**
	 * One entry per group: showing another notice of the same group overwrites the entry after
	 * replacing its view.
	 */
	private static HashMap <String, PopupNotification> visibleNotifications = new HashMap<String, PopupNotification>();

	/**
	 * Drag state shared by all touch listeners of this instance; reset to zero on every up or
	 * cancel.
	 */
	private float downClickX;
	private float distanceX;
	private float viewClickDX;
	private VelocityTracker velocityTracker = null;
	private float velocityX;

	private PopupNotificationsManager(SliderContext activity)
	{
		this.activity = activity;
		// Any page change hides every visible notice as an auto-hide.
		activity.getNavigator().events.subscribe(activity, PageChanged.class, new Herald.EventHandler() {
			@Override
			public void handleEvent(Object event) {
				hideAllVisibleNotifications();
			}
		});
	}

	public static PopupNotificationsManager getInstance(SliderContext activity)
	{
		// A new instance is created when called with a different activity; otherwise the
		// existing instance is returned.
		if(uniqueInstance == null || uniqueInstance.activity != activity)
		{
			synchronized (PopupNotificationsManager.class)
			{
				// Re-checked under the lock so two threads racing past the first check build only
				// one instance.
				if(uniqueInstance == null || uniqueInstance.activity != activity)
					uniqueInstance = new PopupNotificationsManager(activity);
			}
		}
		return uniqueInstance;
	}

	/**
	 * Registering a notice whose group and id already exist overwrites the stored one; the owner's
	 * onCreate callback then runs with no payload.
	 */
	public void handleAddAction(JSONObject params)
	{
		final PopupNotification freshNotice = new PopupNotification(activity, params);
		HashMap<String, PopupNotification> existingNotices = createdNotifications.get(freshNotice.getGroupId());
		if(existingNotices == null) existingNotices = new HashMap<String, PopupNotification>();
		existingNotices.put(freshNotice.getId(), freshNotice);
		// Needed when the group map was just created, otherwise the notice is lost.
		createdNotifications.put(freshNotice.getGroupId(), existingNotices);
		((WebViewFragment) freshNotice.getOwner()).executeCallback(params.optString("onCreate"), null);
	}

	public void handleShowAction(WebViewFragment fragment, JSONObject params)
	{
		Page currentPage = activity.getNavigator().getCurrentPage();
		PopupNotification freshNotice = new PopupNotification(activity, params);
		HashMap<String, PopupNotification> groupNotices = createdNotifications.get(freshNotice.getGroupId());
		PopupNotification noticeFromBase = groupNotices != null ? groupNotices.get(freshNotice.getId()) : null;
		// Shown only for a notice created earlier, asked for by its owning fragment, while a web
		// page is current, and either a global notice or one whose owner is the current page.
		if(noticeFromBase != null && fragment == noticeFromBase.getOwner() && currentPage instanceof WebViewPage &&
			(fragment == currentPage.getFragment() || noticeFromBase.isGlobal()))
		{
			// The request params only supply group and id; the shown notice is rebuilt from the
			// params stored at add time, so it gets its own view.
			PopupNotification noticeToVisible = new PopupNotification(activity, noticeFromBase.getParams());
			String noticeGroupId = noticeToVisible.getGroupId();
			View freshView = noticeToVisible.getNotificationView();
			// Display parent is the current page's fragment, which differs from the owner when a
			// global notice is shown on another page.
			final WebViewFragment currentFragment = currentPage.as(WebViewPage.class).getFragment();
			setTouchListener(currentFragment, freshView, noticeToVisible);
			PopupNotification visibleNotice = visibleNotifications.get(noticeGroupId);
			if(visibleNotice != null)
				replaceNotification(currentFragment, visibleNotice, noticeToVisible);
			else
				showNotification(noticeToVisible, currentFragment, freshView);
			// Recorded so later hides by page change or the public hideNotification know which
			// container holds the view.
			noticeToVisible.setDisplayParent(currentFragment);
			visibleNotifications.put(noticeGroupId, noticeToVisible);
		}
	}

	public void handleHideAction(JSONObject params)
	{
		PopupNotification freshNotice = new PopupNotification(activity, params);
		String noticeGroupId = freshNotice.getGroupId();
		PopupNotification visibleNotice = visibleNotifications.get(noticeGroupId);
		Page currentPage = activity.getNavigator().getCurrentPage();
		if(visibleNotice != null && currentPage instanceof WebViewPage)
		{
			// Uses the current page's fragment as the container parent, not the notice's recorded
			// display parent.
			hideNotification(currentPage.as(WebViewPage.class).getFragment(), visibleNotice, true);
			visibleNotifications.remove(noticeGroupId);
		}
	}

	public void hideNotification(PopupNotification notice)
	{
		// Explicit hides report isAutoHide as false.
		hideNotification((WebViewFragment) notice.getDisplayParent(), notice, false);
		visibleNotifications.remove(notice.getGroupId());
	}

	private void setTouchListener(final WebViewFragment displayParent, View view, final PopupNotification notice)
	{
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Needed to read this pointer's velocity on move events.
				int pointerId = event.getPointerId(event.getActionIndex());
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						// The fragment's pull control stays disabled from down until up or cancel.
						displayParent.getPull().setEnabled(false);
						downClickX = event.getRawX();
						// Offset keeps the view under the finger: view x 20 and touch x 100 give
						// -80, so a move to x 150 places the view at 70.
						viewClickDX = v.getX() - event.getRawX();

						if(velocityTracker == null)
							velocityTracker = VelocityTracker.obtain();
						else
							velocityTracker.clear();
						velocityTracker.addMovement(event);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Counts as a tap when shorter than 100 ms and moved under 4 dp; with
						// density 2, a 6 px drag is 3 dp, a tap.
						if((event.getEventTime() - event.getDownTime()) < 100 && Math.abs(distanceX / activity.getResources().getDisplayMetrics().density) < 4)
						{
							AnimatorSet animation = new AnimatorSet();
							// Snaps back to its rest position in 50 ms, then runs the tap
							// handling.
							animation.playTogether(
								Glider.glide(Skill.QuadEaseOut, 50, ObjectAnimator.ofFloat(v, "translationX", 0f))
							);
							animation.addListener(new OnAnimatorListener() {
								@Override
								public void onAnimationEnd(Animator animation)
								{
									final String callbackId = notice.getOnTap();
									JSONObject jsonObject = createCallbackParams(notice);
									if(!callbackId.isEmpty() && jsonObject != null)
										((WebViewFragment) notice.getOwner()).executeCallback(callbackId, jsonObject.toString());
									if(notice.isHideOnTap())
									{
										hideNotification(displayParent, notice, false);
										visibleNotifications.remove(notice.getGroupId());
									}
								}
							});
							animation.start();
						}
						else
						{
							int widthView = v.getWidth();
							// && binds before ||: with width 800, a 120 px drag at 600 px/s hides
							// (over 100 and 500), while a slow 300 px drag springs back (under
							// 400).
							boolean isHiding = Math.abs(distanceX) > widthView / 8 && Math.abs(velocityX) > 500 || Math.abs(distanceX) > widthView / 2;
							AnimatorSet animation = new AnimatorSet();
							animation.playTogether(
								Glider.glide(Skill.QuadEaseOut, 500, ObjectAnimator.ofFloat(v, "translationX", isHiding ? (distanceX >= 0 ? widthView : -widthView) : 0)),
								Glider.glide(Skill.QuadEaseOut, 500, ObjectAnimator.ofFloat(v, "alpha", isHiding ? 0f : 1f))
							);
							if(isHiding)
							{
								animation.addListener(new OnAnimatorListener() {
									@Override
									public void onAnimationEnd(Animator animation)
									{
										hideNotification(displayParent, notice, false);
										visibleNotifications.remove(notice.getGroupId());
									}
								});
							}
							animation.start();
						}

						if (velocityTracker != null) {
							velocityTracker.recycle();
							velocityTracker = null;
						}
						// Cleared so the next gesture starts fresh; with no move events distanceX
						// stays 0, which keeps a quick press inside the tap rule.
						downClickX = distanceX = viewClickDX = velocityX = 0;
						displayParent.getPull().setEnabled(true);
						break;
					case MotionEvent.ACTION_MOVE:
						// The tracker is obtained on down; computeCurrentVelocity(1000) gives
						// pixels per second.
						velocityTracker.addMovement(event);
						velocityTracker.computeCurrentVelocity(1000);
						velocityX = VelocityTrackerCompat.getXVelocity(velocityTracker, pointerId);

						distanceX = event.getRawX() - downClickX;
						// Duration 0 moves the view at once with the finger.
						v.animate().x(event.getRawX() + viewClickDX).setDuration(0).start();
						break;
				}
				// Consumes every event so the whole gesture reaches this listener.
				return true;
			}
		});
	}

	private void showNotification(PopupNotification notice, final WebViewFragment displayParent, final View view)
	{
		final ViewGroup notificationContainer = displayParent.getNotificationContainer();
		if(notificationContainer != null)
		{
			// Attaching is posted to the UI thread, but the timeout is scheduled at once, not
			// after the view is attached.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notificationContainer.addView(view);
				}
			});
			setVisibilityTimeout(notice, displayParent, notice.getGroupId(), notice.getAutoHideTimeout());
		}
	}

	private void showNotificationAtPosition(PopupNotification notice, WebViewFragment displayParent, final View view, final int position)
	{
		final ViewGroup notificationContainer = displayParent.getNotificationContainer();
		if(notificationContainer != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Position is the index the replaced view held.
					notificationContainer.addView(view, position);
				}
			});
			setVisibilityTimeout(notice, displayParent, notice.getGroupId(), notice.getAutoHideTimeout());
		}
	}

	private void setVisibilityTimeout(final PopupNotification notice, final WebViewFragment displayParent, final String groupId, long timeout)
	{
		if(timeout > 0)
		{
			// A Handler built this way binds to the calling thread's Looper, so the delayed hide
			// runs on that thread.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PopupNotification currentNotice = visibleNotifications.get(groupId);
					// Hides only if this exact notice is still the group's visible one; if it was
					// replaced or hidden meanwhile, the timer does nothing.
					if(currentNotice != null && currentNotice == notice)
					{
						hideNotification(displayParent, currentNotice, true);
						visibleNotifications.remove(groupId);
					}
				}
			}, timeout);
		}
	}

	private void hideNotification(final WebViewFragment displayParent, final PopupNotification notice, boolean isAutoHide)
	{
		// Removal is posted to the UI thread, while the callback below runs on the caller's thread
		// right away.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup notificationContainer = displayParent.getNotificationContainer();
				if(notificationContainer != null)
					notificationContainer.removeView(notice.getNotificationView());
			}
		});
		JSONObject jsonObject = createCallbackParams(notice);
		String callbackId = notice.getOnHideAfter();
		// The callback is skipped when no onHideAfter id is set or the params could not be built.
		if(!callbackId.isEmpty() && jsonObject != null)
		{
			try {
				jsonObject.put("isAutoHide", isAutoHide);
				((WebViewFragment) notice.getOwner()).executeCallback(callbackId, jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void replaceNotification(WebViewFragment displayParent, PopupNotification oldNotice, PopupNotification freshNotice)
	{
		View oldView = oldNotice.getNotificationView();
		View freshView = freshNotice.getNotificationView();
		if(oldView.getParent() != null)
		{
			// Index is read before removal so the fresh view takes the old slot; removal is queued
			// first, so at index 2 the old view leaves and the new one goes in at 2.
			int position = ((ViewGroup) oldView.getParent()).indexOfChild(oldView);
			hideNotification(displayParent, oldNotice, true);
			showNotificationAtPosition(freshNotice, displayParent, freshView, position);
		}
		else
			showNotification(freshNotice, displayParent, freshView);
	}

	private void hideAllVisibleNotifications()
	{
		// The map is cleared after the loop rather than changed inside it, which would break the
		// key-set iteration.
		for (String groupId : visibleNotifications.keySet())
		{
			PopupNotification currentNotice = visibleNotifications.get(groupId);
			hideNotification((WebViewFragment) currentNotice.getDisplayParent(), currentNotice, true);
		}
		visibleNotifications.clear();
	}

	/**
	 * Returns null on a JSONException; callers then skip their callbacks.
	 */
	private JSONObject createCallbackParams(PopupNotification notice)
	{
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("id", notice.getId());
			jsonObject.put("groupId", notice.getGroupId());
			jsonObject.put("extra", notice.getExtra());
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
