/*
 * Works like CreateListAction, except that each emitted value is routed, uncast, to the builder's
 * _lambda$createList$14 instead, so the two actions can be attached to different stages or
 * streams.
 */
package com.midavel.android.lists;

import rx.functions.Action1;

final class CreateListAction2 implements Action1 {
    private final JsonListBuilder builder;

    private CreateListAction2(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Action1 createInstance(JsonListBuilder builder) {
        return new CreateListAction2(builder);
    }

    public static Action1 create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public void call(Object o) {
        this.builder._lambda$createList$14(o);
    }
}
