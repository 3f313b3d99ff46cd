/*
 * Adapts a CompositeSubscription into a Fn.VoidUnary, so each value passed to apply is added to
 * that one composite and can later be unsubscribed along with everything else it holds.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

final class AddSubscriptionUnary implements Fn.VoidUnary {
    private final CompositeSubscription subscription;

    private AddSubscriptionUnary(CompositeSubscription subscription) {
        this.subscription = subscription;
    }

    private static Fn.VoidUnary createInstance(CompositeSubscription subscription) {
        return new AddSubscriptionUnary(subscription);
    }

    public static Fn.VoidUnary create(CompositeSubscription subscription) {
        return createInstance(subscription);
    }

    @Override
    public void apply(Object o) {
        // The cast throws ClassCastException for any argument that is not an rx Subscription; a
        // null argument passes the cast unchanged.
        this.subscription.add((Subscription) o);
    }
}
