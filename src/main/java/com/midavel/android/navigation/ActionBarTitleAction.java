/*
 * RxJava Action1 of String that forwards each emitted value to the ActionBar's onTitleChanged,
 * letting the bar subscribe to a stream of titles.
 */
package com.midavel.android.navigation;

import rx.functions.Action1;

final class ActionBarTitleAction implements Action1<String> {
    private final ActionBar bar;


    private ActionBarTitleAction(ActionBar bar) {
        this.bar = bar;
    }


    private static Action1<String> create(ActionBar bar) {
        return new ActionBarTitleAction(bar);
    }


    public static Action1<String> factory(ActionBar bar) {
        return create(bar);
    }


    @Override
    public void call(String value) {
        bar.onTitleChanged(value);
    }
}
