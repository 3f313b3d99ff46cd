/*
 * Unary action over an ActionBar: apply casts its argument to View and passes it to the bar's
 * _lambda$removeLeftButton$23.
 */
package com.midavel.android.navigation;

import android.view.View;

import com.midavel.tools.functional.Fn;

final class ActionBarRemoveLeftButtonView
implements Fn.VoidUnary
{
    private final ActionBar bar;

    private ActionBarRemoveLeftButtonView(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Fn.VoidUnary get$Lambda(ActionBar bar)
    {
        return new ActionBarRemoveLeftButtonView(bar);
    }

    public static Fn.VoidUnary lambdaFactory$(ActionBar bar)
    {
        return new ActionBarRemoveLeftButtonView(bar);
    }

    @Override
    public void apply(Object item)
    {
        // Non-View input throws ClassCastException at this cast; null is passed through to the bar
        // unchanged.
        bar._lambda$removeLeftButton$23((View) item);
    }
}
