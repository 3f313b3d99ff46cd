/*
 * Binds an ActionBar into a no-argument procedure whose call runs the bar's _lambda$addButtons$17,
 * so that step can be passed around as a value and run later.
 */
package com.midavel.android.navigation;

import com.midavel.tools.functional.Fn;

final class ActionBarAddButtonsProcedure
implements Fn.VoidProcedure
{
    private final ActionBar bar;

    private ActionBarAddButtonsProcedure(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Fn.VoidProcedure get$Lambda(ActionBar bar)
    {
        return new ActionBarAddButtonsProcedure(bar);
    }

    public static Fn.VoidProcedure lambdaFactory$(ActionBar bar)
    {
        return new ActionBarAddButtonsProcedure(bar);
    }

    @Override
    public void call()
    {
        bar._lambda$addButtons$17();
    }
}
