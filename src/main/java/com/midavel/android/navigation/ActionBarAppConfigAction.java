/*
 * Adapts an ActionBar into a one-argument void function over ImageButton, so code expecting a
 * Fn.VoidUnary can pass each button to the bar's app-config step; the bar is captured once, at
 * construction.
 */
package com.midavel.android.navigation;

import android.widget.ImageButton;

import com.midavel.tools.functional.Fn;

final class ActionBarAppConfigAction implements Fn.VoidUnary<ImageButton> {
    private final ActionBar bar;


    private ActionBarAppConfigAction(ActionBar bar) {
        this.bar = bar;
    }


    private static Fn.VoidUnary<ImageButton> create(ActionBar bar) {
        return new ActionBarAppConfigAction(bar);
    }


    public static Fn.VoidUnary<ImageButton> factory(ActionBar bar) {
        return create(bar);
    }


    @Override
    public void apply(ImageButton button) {
        bar.applyAppConfigToButton(button);
    }
}
