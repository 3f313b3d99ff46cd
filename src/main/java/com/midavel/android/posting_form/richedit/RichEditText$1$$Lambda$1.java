/*
 * Handles events for one open action mode. It holds the ActionMode.Callback and the Menu given to
 * onPrepareActionMode, and on each event calls the callback's _lambda$onPrepareActionMode$0, which
 * refreshes that menu's style items.
 */
package com.midavel.android.posting_form.richedit;

import android.view.Menu;

import com.midavel.android.events.Herald;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$1$$Lambda$1 implements Herald.EventHandler {
    private final RichEditText$1 arg$1;
    /**
     * The menu from the onPrepareActionMode call that created this handler. Its items are
     * refreshed, not a menu looked up again.
     */
    private final Menu arg$2;

    private RichEditText$1$$Lambda$1(RichEditText$1 callback, Menu menu) {
        this.arg$1 = callback;
        this.arg$2 = menu;
    }

    private static Herald.EventHandler get$Lambda(RichEditText$1 callback, Menu menu) {
        return new RichEditText$1$$Lambda$1(callback, menu);
    }

    public static Herald.EventHandler lambdaFactory$(RichEditText$1 callback, Menu menu) {
        return new RichEditText$1$$Lambda$1(callback, menu);
    }

    @LambdaForm$Hidden
    public void handleEvent(Object event) {
        // Every event must be a RichEditText.SelectionChange, or the cast throws. The subscription
        // in onPrepareActionMode registers this handler only for that event class.
        this.arg$1._lambda$onPrepareActionMode$0(this.arg$2, (RichEditText.SelectionChange)event);
    }
}
