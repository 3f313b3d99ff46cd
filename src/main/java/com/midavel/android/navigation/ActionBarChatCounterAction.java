/*
 * Bridges an RxJava Action1 of Integer to an ActionBar, forwarding each emitted value to the bar's
 * chat-counter update so the bar can subscribe to a stream of counts.
 */
package com.midavel.android.navigation;

import rx.functions.Action1;

final class ActionBarChatCounterAction implements Action1<Integer> {
    private final ActionBar bar;


    private ActionBarChatCounterAction(ActionBar bar) {
        this.bar = bar;
    }


    private static Action1<Integer> create(ActionBar bar) {
        return new ActionBarChatCounterAction(bar);
    }


    public static Action1<Integer> factory(ActionBar bar) {
        return create(bar);
    }


    @Override
    public void call(Integer value) {
        bar.updateChatCounter(value);
    }
}
