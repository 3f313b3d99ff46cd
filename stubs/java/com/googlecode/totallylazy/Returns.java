// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.util.concurrent.Callable;

/** A Callable whose apply rethrows checked exceptions unchecked. */
public interface Returns<A> extends Callable<A> {
    default A apply() {
        return Callers.call(this);
    }
}
