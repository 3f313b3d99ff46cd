/*
 * Unary action that casts its argument to Page.TitleOnClickListener and gives it to the bar's
 * _lambda$setTitleOnClickListener$38; a value of another type throws ClassCastException at the
 * cast.
 */
package com.midavel.android.navigation;

import com.midavel.tools.functional.Fn;

final class ActionBarSetTitleOnClickListener
implements Fn.VoidUnary
{
    private final ActionBar bar;

    private ActionBarSetTitleOnClickListener(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Fn.VoidUnary get$Lambda(ActionBar bar)
    {
        return new ActionBarSetTitleOnClickListener(bar);
    }

    public static Fn.VoidUnary lambdaFactory$(ActionBar bar)
    {
        return new ActionBarSetTitleOnClickListener(bar);
    }

    @Override
    public void apply(Object item)
    {
        bar._lambda$setTitleOnClickListener$38((Page.TitleOnClickListener) item);
    }
}
