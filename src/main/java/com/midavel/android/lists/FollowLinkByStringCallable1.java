/*
 * Binds a builder and one JsonListItem into a Callable1, so that for each String it receives, the
 * item and that string are passed together to the builder's _lambda$followLink$22.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class FollowLinkByStringCallable1 implements Callable1 {
    private final JsonListItem item;
    private final JsonListBuilder builder;

    private FollowLinkByStringCallable1(JsonListBuilder builder, JsonListItem item) {
        this.builder = builder;
        this.item = item;
    }

    private static Callable1 createInstance(JsonListBuilder builder, JsonListItem item) {
        return new FollowLinkByStringCallable1(builder, item);
    }

    public static Callable1 create(JsonListBuilder builder, JsonListItem item) {
        return createInstance(builder, item);
    }

    @Override
    public Object call(Object o) {
        try {
            // The item is the same on every call, and only the String argument changes. Any
            // throwable the builder raises is rethrown through rethrow unchanged.
            return this.builder._lambda$followLink$22(item, (String) o);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
