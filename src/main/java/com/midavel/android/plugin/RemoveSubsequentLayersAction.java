/*
 * Given a NavigationLayer, asks the stored Navigator to drop the layers that follow the current
 * one, through removeSubsequentLayersAfterCurrent.
 */
package com.midavel.android.plugin;

import com.midavel.android.navigation.NavigationLayer;
import com.midavel.android.navigation.Navigator;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class RemoveSubsequentLayersAction implements Fn.VoidUnary {
    /**
     * The navigator whose layer stack is changed; fixed for each instance.
     */
    private final Navigator navigator;

    private RemoveSubsequentLayersAction(Navigator navigator) {
        this.navigator = navigator;
    }

    private static Fn.VoidUnary newInstance(Navigator navigator) {
        return new RemoveSubsequentLayersAction(navigator);
    }

    public static Fn.VoidUnary lambdaFactory$(Navigator navigator) {
        return new RemoveSubsequentLayersAction(navigator);
    }

    /**
     * Changes the navigator's state, so a second application acts on whatever layers exist at that
     * moment. Input that is not a NavigationLayer throws ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object layer) {
        navigator.removeSubsequentLayersAfterCurrent((NavigationLayer) layer);
    }
}
