/*
 * Builds RxJava subscribers that hand each item to a callback, log errors through Timber instead
 * of throwing them, and ignore completion.
 */
package com.midavel.tools;

import rx.Subscriber;
import rx.functions.Action1;
import timber.log.Timber;

public class RxUtils {

    /**
     * A subscriber that passes each item to onNext and only logs errors, unlike
     * Observable.subscribe(Action1), which throws OnErrorNotImplementedException on an error.
     */
    public static <T> Subscriber<T> onNextSubscriber(final Action1<T> onNext) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An error ends the subscription after this log line, so onNext is not called
                // again for that observable.
                Timber.e(e, "observable failed");
            }

            @Override
            public void onNext(T t) {
                onNext.call(t);
            }
        };
    }
}
