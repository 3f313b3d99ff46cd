/*
 * Adapts a JsonListBuilder into a Callable1 that maps a ListItem to the result of the builder's
 * followLink.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class FollowLinkCallable1 implements Callable1 {
    private final JsonListBuilder builder;

    private FollowLinkCallable1(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Callable1 createInstance(JsonListBuilder builder) {
        return new FollowLinkCallable1(builder);
    }

    public static Callable1 create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public Object call(Object o) {
        // There is no try block here, unlike the rethrowing wrappers, so followLink can raise only
        // unchecked exceptions, and they pass straight through.
        return this.builder.followLink((ListItem) o);
    }
}
