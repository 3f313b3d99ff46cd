/*
 * Binds a CompositeSubscription into an rx Action1 so that each emitted Page, together with that
 * same composite, is passed to the static JsonListBuilder._lambda$createList$18.
 */
package com.midavel.android.lists;

import com.midavel.android.navigation.Page;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

final class CreateListPageAction implements Action1 {
    private final CompositeSubscription subscription;

    private CreateListPageAction(CompositeSubscription subscription) {
        this.subscription = subscription;
    }

    private static Action1 createInstance(CompositeSubscription subscription) {
        return new CreateListPageAction(subscription);
    }

    public static Action1 create(CompositeSubscription subscription) {
        return createInstance(subscription);
    }

    @Override
    public void call(Object o) {
        // The composite is fixed when the action is made, so every Page this action receives is
        // handled against the same composite.
        JsonListBuilder._lambda$createList$18(this.subscription, (Page) o);
    }
}
