/*
 * Stateless function returning a ParentListData's fallback title; create hands out one shared
 * instance, and any other argument type throws ClassCastException.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class FallbackTitleFunction implements Callable1 {
    private static final FallbackTitleFunction instance = new FallbackTitleFunction();

    private FallbackTitleFunction() {
    }

    @Override
    public Object call(Object argument) {
        return ((ParentListData) argument).fallbackTitle();
    }

    public static Callable1 create() {
        return instance;
    }
}
