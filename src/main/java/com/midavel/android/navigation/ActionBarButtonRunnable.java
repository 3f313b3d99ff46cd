/*
 * Packages an ActionBar and an ImageButton into a Runnable that asks the bar to show that button
 * as its chat button; both references are fixed when factory builds it, so the task can be posted
 * and run later.
 */
package com.midavel.android.navigation;

import android.widget.ImageButton;

final class ActionBarButtonRunnable implements Runnable {
    private final ActionBar bar;
    private final ImageButton button;


    private ActionBarButtonRunnable(ActionBar bar, ImageButton button) {
        this.bar = bar;
        this.button = button;
    }


    private static Runnable create(ActionBar bar, ImageButton button) {
        return new ActionBarButtonRunnable(bar, button);
    }


    public static Runnable factory(ActionBar bar, ImageButton button) {
        return create(bar, button);
    }


    @Override
    public void run() {
        bar.doShowChatButton(button);
    }
}
