/*
 * Runnable that holds an ActionBar and an Option and, on run, hands the Option to the bar's
 * _lambda$setBackground$30; the Option is fixed when the factory is called.
 */
package com.midavel.android.navigation;

import com.googlecode.totallylazy.Option;

final class ActionBarSetBackground
implements Runnable
{
    private final ActionBar bar;
    private final Option option;

    private ActionBarSetBackground(ActionBar bar, Option option)
    {
        this.bar = bar;
        this.option = option;
    }

    private static Runnable get$Lambda(ActionBar bar, Option option)
    {
        return new ActionBarSetBackground(bar, option);
    }

    public static Runnable lambdaFactory$(ActionBar bar, Option option)
    {
        return new ActionBarSetBackground(bar, option);
    }

    @Override
    public void run()
    {
        bar._lambda$setBackground$30(option);
    }
}
