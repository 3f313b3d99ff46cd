/*
 * Captures an ActionBar, a boolean and a Page so that a later apply call can hand them, together
 * with the View it receives, to the bar's _lambda$addButtons$15.
 */
package com.midavel.android.navigation;

import android.view.View;

import com.midavel.tools.functional.Fn;

final class ActionBarAddButtons
implements Fn.VoidUnary
{
    private final ActionBar bar;
    private final boolean flag;
    private final Page page;

    private ActionBarAddButtons(ActionBar bar, boolean flag, Page page)
    {
        this.bar = bar;
        this.flag = flag;
        this.page = page;
    }

    private static Fn.VoidUnary get$Lambda(ActionBar bar, boolean flag, Page page)
    {
        return new ActionBarAddButtons(bar, flag, page);
    }

    public static Fn.VoidUnary lambdaFactory$(ActionBar bar, boolean flag, Page page)
    {
        return new ActionBarAddButtons(bar, flag, page);
    }

    @Override
    public void apply(Object o)
    {
        // The cast means a non-View argument fails here with ClassCastException before the bar is
        // reached, while a null argument passes the cast unchanged.
        bar._lambda$addButtons$15(flag, page, (View) o);
    }
}
