/*
 * Runnable holding an ActionBar and an Option; when run it delivers the Option to the bar's
 * _lambda$setTitleColor$32, so a colour setting can be prepared now and applied later.
 */
package com.midavel.android.navigation;

import com.googlecode.totallylazy.Option;

final class ActionBarSetTitleColor
    implements Runnable
{
    private final ActionBar bar;
    private final Option option;

    private ActionBarSetTitleColor(ActionBar bar, Option option)
    {
        this.bar = bar;
        this.option = option;
    }

    private static Runnable get$Lambda(ActionBar bar, Option option)
    {
        return new ActionBarSetTitleColor(bar, option);
    }

    public static Runnable lambdaFactory$(ActionBar bar, Option option)
    {
        return new ActionBarSetTitleColor(bar, option);
    }

    @Override
    public void run()
    {
        bar._lambda$setTitleColor$32(option);
    }
}
