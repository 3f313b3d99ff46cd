/*
 * Stateless Fn.VoidUnary that casts its argument to Iterable and passes it to the static
 * JsonListBuilder._lambda$createList$11.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;

final class CreateListIterableHandler implements Fn.VoidUnary {
    /**
     * One instance is shared by every create call, which works because the class holds no fields.
     */
    private final static CreateListIterableHandler instance = new CreateListIterableHandler();

    private CreateListIterableHandler() {
    }

    public static Fn.VoidUnary create() {
        return instance;
    }

    @Override
    public void apply(Object o) {
        JsonListBuilder._lambda$createList$11((Iterable) o);
    }
}
