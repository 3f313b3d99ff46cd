/*
 * Stateless shared Callable1 that maps a ParentListData to its selectionMode value.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class SelectionModeCallable1 implements Callable1 {
    private final static SelectionModeCallable1 instance = new SelectionModeCallable1();

    private SelectionModeCallable1() {  }

    public static Callable1 create() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        // A non-ParentListData argument fails this cast with ClassCastException.
        return ((ParentListData) o).selectionMode();
    }
}
