/*
 * Runnable capturing an ActionBar and a title String; run passes that same String, as given when
 * the factory was called, to the bar's _lambda$setTitle$31.
 */
package com.midavel.android.navigation;

final class ActionBarSetTitle
implements Runnable
{
    private final ActionBar bar;
    private final String title;

    private ActionBarSetTitle(ActionBar bar, String title)
    {
        this.bar = bar;
        this.title = title;
    }

    private static Runnable get$Lambda(ActionBar bar, String title)
    {
        return new ActionBarSetTitle(bar, title);
    }

    public static Runnable lambdaFactory$(ActionBar bar, String title)
    {
        return new ActionBarSetTitle(bar, title);
    }

    @Override
    public void run()
    {
        bar._lambda$setTitle$31(title);
    }
}
