/*
 * Runnable holding only an ActionBar; run calls the bar's _lambda$hideTitleBar$19, so hiding can
 * be handed to anything that accepts a Runnable.
 */
package com.midavel.android.navigation;

final class ActionBarHideTitleBar
implements Runnable
{
    private final ActionBar bar;

    private ActionBarHideTitleBar(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Runnable get$Lambda(ActionBar bar)
    {
        return new ActionBarHideTitleBar(bar);
    }

    public static Runnable lambdaFactory$(ActionBar bar)
    {
        return new ActionBarHideTitleBar(bar);
    }

    @Override
    public void run()
    {
        bar._lambda$hideTitleBar$19();
    }
}
