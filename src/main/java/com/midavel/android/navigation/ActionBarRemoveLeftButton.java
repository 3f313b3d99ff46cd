/*
 * No-argument procedure wrapping an ActionBar; call invokes the bar's removeLeftButton directly,
 * so the removal can be passed as a value and triggered later.
 */
package com.midavel.android.navigation;

import com.midavel.tools.functional.Fn;

final class ActionBarRemoveLeftButton
implements Fn.VoidProcedure
{
    private final ActionBar bar;

    private ActionBarRemoveLeftButton(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Fn.VoidProcedure get$Lambda(ActionBar bar)
    {
        return new ActionBarRemoveLeftButton(bar);
    }

    public static Fn.VoidProcedure lambdaFactory$(ActionBar bar)
    {
        return new ActionBarRemoveLeftButton(bar);
    }

    @Override
    public void call()
    {
        bar.removeLeftButton();
    }
}
