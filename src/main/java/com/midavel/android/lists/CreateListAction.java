/*
 * Turns a JsonListBuilder into an rx Action1 that hands every emitted value, uncast, to the
 * builder's _lambda$createList$13, letting the builder act as a subscriber callback.
 */
package com.midavel.android.lists;

import rx.functions.Action1;

final class CreateListAction implements Action1 {
    private final JsonListBuilder builder;

    private CreateListAction(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Action1 createInstance(JsonListBuilder builder) {
        return new CreateListAction(builder);
    }

    public static Action1 create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public void call(Object o) {
        this.builder._lambda$createList$13(o);
    }
}
