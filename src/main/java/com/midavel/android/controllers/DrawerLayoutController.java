/*
 * Controls the left and right drawers of one DrawerLayout and reports its events. Each side has
 * two flags: an app-level "exists" flag and a user-level lock. A side is unlocked only when it
 * exists, is not user-locked and, where the caller passes one, the request flag is true; every
 * other case locks it closed. Lock, unlock, open and close requests are posted through
 * runOnUiThread. Open and lock-state checks read the layout directly on the calling thread. Layout
 * callbacks resume or pause the web fragment of the side that opened or closed, and each callback
 * is pushed as a string on a shared stream.
 */
package com.midavel.android.controllers;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.midavel.android.R;
import com.midavel.android.classes.DrawerLayoutWebView;
import com.midavel.android.context.SliderContext;
import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Sequences;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class DrawerLayoutController implements DrawerLayout.DrawerListener {
    public enum DrawerSide {LEFT, RIGHT}

    private final SliderContext activity;
    private final DrawerLayoutWebView drawerLayout;
    
    /**
     * Both sides start empty; until a setter supplies a fragment, getLeft and getRight return
     * null.
     */
    private Option<WebViewFragment> leftFragment = Option.none();
    private Option<WebViewFragment> rightFragment = Option.none();

    /**
     * Apps level block
     */
    private boolean isExistLeftDrawer;
    private boolean isExistRightDrawer;

    /**
     * User's level block
     */
    private boolean userLockLeftDrawer;
    private boolean userLockRightDrawer;

    /**
     * A PublishSubject sends subscribers only the events emitted after they subscribe; the values
     * are "Slide", "Opened", "Closed" and "StateChanged".
     */
    private final Subject<String, String> onDrawerStateChanged =
            PublishSubject.create();

    public DrawerLayoutController(SliderContext activity) {
        this.activity = activity;
        this.drawerLayout = activity.getDrawerLayout();

        // Registering here is what makes the four callbacks below fire, so they run from
        // construction on.
        this.drawerLayout.addDrawerListener(this);
    }

    public WebViewFragment getLeft() {
        return leftFragment.getOrNull();
    }
    public WebViewFragment getRight() {
        return rightFragment.getOrNull();
    }
    
    /**
     * Skips empty sides and keeps left before right, so the list holds zero, one or two fragments.
     */
    public Iterable<WebViewFragment> fragments() {
        return Sequences.sequence(leftFragment, rightFragment)
          .filter(f -> f.isDefined())
          .map(f -> f.get())
          .toList();
    }

    public void setLeftFragment(Option<WebViewFragment> fragment) {
        leftFragment = fragment;
    }
    public void setRightFragment(Option<WebViewFragment> fragment) {
        rightFragment = fragment;
    }

    public void setUserLockLeftDrawer(boolean value) {
        this.userLockLeftDrawer = value;
    }

    public void setUserLockRightDrawer(boolean value) {
        this.userLockRightDrawer = value;
    }

    public void enableLeftDrawer(boolean param) {
        isExistLeftDrawer = param;
    }
    public void enableRightDrawer(boolean param) {
        isExistRightDrawer = param;
    }

    public void openLeft() {
        // The lock check reads the layout's current mode; when called off the UI thread, a lock or
        // unlock request still waiting in runOnUiThread is not yet reflected.
        if (isExistLeftDrawer && !isDrawerLocked(DrawerSide.LEFT)) {
            openDrawer(DrawerSide.LEFT);
        }
    }
    public void openRight() {
        if (isExistRightDrawer && !isDrawerLocked(DrawerSide.RIGHT)) {
            openDrawer(DrawerSide.RIGHT);
        }
    }

    public boolean isOpenLeft() {
        return isOpenDrawer(DrawerSide.LEFT);
    }
    public boolean isOpenRight() {
        return isOpenDrawer(DrawerSide.RIGHT);
    }

    public void unlockLeftDrawer(boolean param) {
        // All three conditions must hold. For example, exists=true, user lock=true and param=true
        // still results in a lock.
        if (isExistLeftDrawer && !userLockLeftDrawer && param) {
            unlockSpecificDrawer(DrawerSide.LEFT);
        } else {
            lockSpecificDrawer(DrawerSide.LEFT);
        }
    }
    public void unlockRightDrawer(boolean param) {
        if (isExistRightDrawer && !userLockRightDrawer && param) {
            unlockSpecificDrawer(DrawerSide.RIGHT);
        } else {
            lockSpecificDrawer(DrawerSide.RIGHT);
        }
    }

    public void closeSliders() {
        closeDrawers();
    }

    /**
     * Locks both sides no matter what the exists and user-lock flags say.
     */
    public void lockDrawers() {
        lockSpecificDrawer(DrawerSide.LEFT);
        lockSpecificDrawer(DrawerSide.RIGHT);
    }
    /**
     * Applies the same rule as unlockLeftDrawer and unlockRightDrawer with the request flag set to
     * true, one side at a time.
     */
    public void unlockDrawers() {
        if (isExistLeftDrawer && !userLockLeftDrawer) {
            unlockSpecificDrawer(DrawerSide.LEFT);
        } else {
            lockSpecificDrawer(DrawerSide.LEFT);
        }

        if (isExistRightDrawer && !userLockRightDrawer) {
            unlockSpecificDrawer(DrawerSide.RIGHT);
        } else {
            lockSpecificDrawer(DrawerSide.RIGHT);
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and stops the user from swiping it open.
     */
    private void lockSpecificDrawer(final DrawerSide side) {
        activity.runOnUiThread(() -> drawerLayout.setDrawerLockMode(
          DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
          activity.getDrawerView(side)
        ));
    }
    private void unlockSpecificDrawer(DrawerSide side) {
        activity.runOnUiThread(() -> drawerLayout.setDrawerLockMode(
          DrawerLayout.LOCK_MODE_UNLOCKED,
          activity.getDrawerView(side)
        ));
    }

    private void openDrawer(final DrawerSide side) {
        activity.runOnUiThread(() -> drawerLayout.openDrawer(activity.getDrawerView(side)));
    }
    private void closeDrawers() {
        activity.runOnUiThread(drawerLayout::closeDrawers);
    }

    private boolean isDrawerLocked(DrawerSide side) {
        // Any mode other than LOCK_MODE_UNLOCKED counts as locked, so a drawer locked open also
        // blocks openLeft and openRight.
        return drawerLayout.getDrawerLockMode(activity.getDrawerView(side)) != DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    private boolean isOpenDrawer(DrawerSide side) {
        return drawerLayout.isDrawerOpen(activity.getDrawerView(side));
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The layout calls this repeatedly while a drawer is dragged, so subscribers can receive
        // many "Slide" events in a row.
        onDrawerStateChanged.onNext("Slide");
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The view id picks the side, so only the fragment of the drawer that opened is resumed;
        // onDrawerClosed pauses it the same way.
        Fn.ifSome(getWebViewFragmentByDrawerSide(drawerView), WebViewFragment::resumeWeb);
        onDrawerStateChanged.onNext("Opened");
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        Fn.ifSome(getWebViewFragmentByDrawerSide(drawerView), WebViewFragment::pauseWeb);
        onDrawerStateChanged.onNext("Closed");
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        onDrawerStateChanged.onNext("StateChanged");
    }

    private Option<WebViewFragment> getWebViewFragmentByDrawerSide(View drawerSide) {
        Option<WebViewFragment> fragment = Option.none();
        // Ids other than the two drawer ids fall through the switch and leave the result as none,
        // so no fragment is picked.
        switch (drawerSide.getId()) {
            case R.id.left_drawer:
                fragment = leftFragment;
                break;
            case R.id.right_drawer:
                fragment = rightFragment;
                break;
        }
        return fragment;
    }
    
    /**
     * Typed as Observable, so callers see only the subscribe side of the subject.
     */
    public Observable<String> onDrawerStateChanged() {
        return onDrawerStateChanged;
    }
}
