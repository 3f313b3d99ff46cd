/*
 * No-argument procedure wrapping an ActionBar; call invokes the bar's removeRightButton directly,
 * so the removal can be stored as a value and run later.
 */
package com.midavel.android.navigation;

import com.midavel.tools.functional.Fn;

final class ActionBarRemoveRightButton
implements Fn.VoidProcedure
{
    private final ActionBar bar;

    private ActionBarRemoveRightButton(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Fn.VoidProcedure get$Lambda(ActionBar bar)
    {
        return new ActionBarRemoveRightButton(bar);
    }

    public static Fn.VoidProcedure lambdaFactory$(ActionBar bar)
    {
        return new ActionBarRemoveRightButton(bar);
    }

    @Override
    public void call()
    {
        bar.removeRightButton();
    }
}
