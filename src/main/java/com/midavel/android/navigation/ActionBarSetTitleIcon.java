/*
 * Unary action over an ActionBar that casts its argument to Drawable and sends it to the bar's
 * _lambda$setTitleIcon$34.
 */
package com.midavel.android.navigation;

import android.graphics.drawable.Drawable;

import com.midavel.tools.functional.Fn;

final class ActionBarSetTitleIcon
implements Fn.VoidUnary
{
    private final ActionBar bar;

    private ActionBarSetTitleIcon(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Fn.VoidUnary get$Lambda(ActionBar bar)
    {
        return new ActionBarSetTitleIcon(bar);
    }

    public static Fn.VoidUnary lambdaFactory$(ActionBar bar)
    {
        return new ActionBarSetTitleIcon(bar);
    }

    @Override
    public void apply(Object item)
    {
        // Passing anything other than a Drawable throws ClassCastException here; null is forwarded
        // as is.
        bar._lambda$setTitleIcon$34((Drawable) item);
    }
}
