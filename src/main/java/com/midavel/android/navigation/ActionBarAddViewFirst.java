/*
 * Runnable that keeps an ActionBar, an Option and a View and, when run, passes the Option and View
 * to the bar's _lambda$addView$26.
 */
package com.midavel.android.navigation;

import android.view.View;

import com.googlecode.totallylazy.Option;

final class ActionBarAddViewFirst
implements Runnable
{
    private final ActionBar bar;
    private final Option option;
    private final View view;

    private ActionBarAddViewFirst(ActionBar bar, Option option, View view)
    {
        this.bar = bar;
        this.option = option;
        this.view = view;
    }

    private static Runnable get$Lambda(ActionBar bar, Option option, View view)
    {
        return new ActionBarAddViewFirst(bar, option, view);
    }

    /**
     * Returns a fresh instance on every call; the captured Option and View are held by reference
     * and fixed at creation time.
     */
    public static Runnable lambdaFactory$(ActionBar bar, Option option, View view)
    {
        return new ActionBarAddViewFirst(bar, option, view);
    }

    @Override
    public void run()
    {
        bar._lambda$addView$26(option, view);
    }
}
