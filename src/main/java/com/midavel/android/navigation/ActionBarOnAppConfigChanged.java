/*
 * Runnable that keeps an ActionBar and a Drawable and, when run, gives the Drawable to the bar's
 * _lambda$onAppConfigChanged$7.
 */
package com.midavel.android.navigation;

import android.graphics.drawable.Drawable;

final class ActionBarOnAppConfigChanged
implements Runnable
{
    private final ActionBar bar;
    private final Drawable drawable;

    private ActionBarOnAppConfigChanged(ActionBar bar, Drawable drawable)
    {
        this.bar = bar;
        this.drawable = drawable;
    }

    private static Runnable get$Lambda(ActionBar bar, Drawable drawable)
    {
        return new ActionBarOnAppConfigChanged(bar, drawable);
    }

    public static Runnable lambdaFactory$(ActionBar bar, Drawable drawable)
    {
        // The Drawable is captured by reference at creation, so any changes made to that object
        // before run are what the bar receives.
        return new ActionBarOnAppConfigChanged(bar, drawable);
    }

    @Override
    public void run()
    {
        bar._lambda$onAppConfigChanged$7(drawable);
    }
}
