/*
 * Runnable that remembers an int captured at construction and, on run, gives it to the bar's
 * _lambda$onBadgeMenuButtonUpdated$10, so the value used is the one at creation, not at run time.
 */
package com.midavel.android.navigation;

final class ActionBarBadgeMenuUpdate
implements Runnable
{
    private final ActionBar bar;
    private final int value;

    private ActionBarBadgeMenuUpdate(ActionBar bar, int value)
    {
        this.bar = bar;
        this.value = value;
    }

    private static Runnable get$Lambda(ActionBar bar, int value)
    {
        return new ActionBarBadgeMenuUpdate(bar, value);
    }

    public static Runnable lambdaFactory$(ActionBar bar, int value)
    {
        return new ActionBarBadgeMenuUpdate(bar, value);
    }

    @Override
    public void run()
    {
        bar._lambda$onBadgeMenuButtonUpdated$10(value);
    }
}
