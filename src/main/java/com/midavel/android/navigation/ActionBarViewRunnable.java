/*
 * Runnable that captures an ActionBar and a View and, when run, hands that view to the bar's
 * doSetCustomView, so the view chosen at creation is the one set when the task runs.
 */
package com.midavel.android.navigation;

import android.view.View;

final class ActionBarViewRunnable implements Runnable {
    private final ActionBar bar;
    private final View view;


    private ActionBarViewRunnable(ActionBar bar, View view) {
        this.bar = bar;
        this.view = view;
    }


    private static Runnable create(ActionBar bar, View view) {
        return new ActionBarViewRunnable(bar, view);
    }


    public static Runnable factory(ActionBar bar, View view) {
        return create(bar, view);
    }


    @Override
    public void run() {
        bar.doSetCustomView(view);
    }
}
