/*
 * Fn.VoidUnary bound to one ViewGroup that removes from that group each view passed to apply.
 */
package com.midavel.android.navigation;

import android.view.View;
import android.view.ViewGroup;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda57 implements Fn.VoidUnary {
    private final ViewGroup viewGroup;

    private ActionBarLambda57(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    private static Fn.VoidUnary get$Lambda(ViewGroup viewGroup) {
        return new ActionBarLambda57(viewGroup);
    }

    public static Fn.VoidUnary lambdaFactory$(ViewGroup viewGroup) {
        return new ActionBarLambda57(viewGroup);
    }

    /**
     * The argument is cast to View, so any other type throws ClassCastException before removeView
     * is reached.
     */
    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        this.viewGroup.removeView((View) obj);
    }
}
