/*
 * Runnable pairing an ActionBar with an Option and a View; run hands both values to the bar's
 * _lambda$addView$27.
 */
package com.midavel.android.navigation;

import android.view.View;

import com.googlecode.totallylazy.Option;

final class ActionBarAddViewSecond
    implements Runnable
{
    private final ActionBar bar;
    private final Option option;
    private final View view;

    private ActionBarAddViewSecond(ActionBar bar, Option option, View view)
    {
        this.bar = bar;
        this.option = option;
        this.view = view;
    }

    private static Runnable get$Lambda(ActionBar bar, Option option, View view)
    {
        return new ActionBarAddViewSecond(bar, option, view);
    }

    /**
     * Each call builds a new instance, so every Runnable carries its own Option and View, fixed
     * when this factory is called and never changed.
     */
    public static Runnable lambdaFactory$(ActionBar bar, Option option, View view)
    {
        return new ActionBarAddViewSecond(bar, option, view);
    }

    @Override
    public void run()
    {
        bar._lambda$addView$27(option, view);
    }
}
