/*
 * Unary action bound to an ActionBar whose apply casts the argument to View and passes it to
 * _lambda$setRightButton$21; anything that is not a View throws ClassCastException.
 */
package com.midavel.android.navigation;

import android.view.View;

import com.midavel.tools.functional.Fn;

final class ActionBarSetRightButton
implements Fn.VoidUnary
{
    private final ActionBar bar;

    private ActionBarSetRightButton(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Fn.VoidUnary get$Lambda(ActionBar bar)
    {
        return new ActionBarSetRightButton(bar);
    }

    public static Fn.VoidUnary lambdaFactory$(ActionBar bar)
    {
        return new ActionBarSetRightButton(bar);
    }

    @Override
    public void apply(Object item)
    {
        bar._lambda$setRightButton$21((View) item);
    }
}
