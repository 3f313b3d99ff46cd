/*
 * Runnable that captures an ActionBar and a boolean and, when run, passes that boolean to
 * doShowBackButton, so the value chosen when the task was built is applied whenever it runs.
 */
package com.midavel.android.navigation;

final class ActionBarFlagRunnable implements Runnable {
    private final ActionBar bar;
    private final boolean flag;


    private ActionBarFlagRunnable(ActionBar bar, boolean flag) {
        this.bar = bar;
        this.flag = flag;
    }


    private static Runnable create(ActionBar bar, boolean flag) {
        return new ActionBarFlagRunnable(bar, flag);
    }


    public static Runnable factory(ActionBar bar, boolean flag) {
        return create(bar, flag);
    }


    @Override
    public void run() {
        bar.doShowBackButton(flag);
    }
}
