/*
 * Stateless shared Callable1 that reads leftButton from a ParentListData, for use in lazy mapping.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class LeftButtonCallable1 implements Callable1 {
    private final static LeftButtonCallable1 instance = new LeftButtonCallable1();

    private LeftButtonCallable1() {  }

    public static Callable1 create() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        // An argument that is not a ParentListData fails this cast with ClassCastException.
        return ((ParentListData) o).leftButton();
    }
}
