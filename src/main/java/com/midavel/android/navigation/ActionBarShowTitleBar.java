/*
 * Runnable bound to an ActionBar whose run calls _lambda$showTitleBar$18, the counterpart of the
 * hide call made by ActionBarHideTitleBar.
 */
package com.midavel.android.navigation;

final class ActionBarShowTitleBar
implements Runnable
{
    private final ActionBar bar;

    private ActionBarShowTitleBar(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Runnable get$Lambda(ActionBar bar)
    {
        return new ActionBarShowTitleBar(bar);
    }

    public static Runnable lambdaFactory$(ActionBar bar)
    {
        return new ActionBarShowTitleBar(bar);
    }

    @Override
    public void run()
    {
        bar._lambda$showTitleBar$18();
    }
}
