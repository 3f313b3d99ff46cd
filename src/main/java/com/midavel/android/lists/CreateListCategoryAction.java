/*
 * Adapts a JsonListBuilder into an rx Action1 that receives Category values and passes each one to
 * the builder's _lambda$createList$15.
 */
package com.midavel.android.lists;

import rx.functions.Action1;

final class CreateListCategoryAction implements Action1 {
    private final JsonListBuilder builder;

    private CreateListCategoryAction(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Action1 createInstance(JsonListBuilder builder) {
        return new CreateListCategoryAction(builder);
    }

    public static Action1 create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public void call(Object o) {
        // A value that is not a Category fails this cast with ClassCastException before the
        // builder is reached.
        this.builder._lambda$createList$15((Category) o);
    }
}
