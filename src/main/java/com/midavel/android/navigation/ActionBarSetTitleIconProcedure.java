/*
 * Procedure with no arguments that calls the bar's _lambda$setTitleIcon$36 each time call runs,
 * unlike ActionBarSetTitleIcon, which forwards a Drawable.
 */
package com.midavel.android.navigation;

import com.midavel.tools.functional.Fn;

final class ActionBarSetTitleIconProcedure
implements Fn.VoidProcedure
{
    private final ActionBar bar;

    private ActionBarSetTitleIconProcedure(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Fn.VoidProcedure get$Lambda(ActionBar bar)
    {
        return new ActionBarSetTitleIconProcedure(bar);
    }

    public static Fn.VoidProcedure lambdaFactory$(ActionBar bar)
    {
        return new ActionBarSetTitleIconProcedure(bar);
    }

    @Override
    public void call()
    {
        bar._lambda$setTitleIcon$36();
    }
}
