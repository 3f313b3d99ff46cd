/*
 * Stateless shared Callable1 that maps a ParentListData to its showtitle value.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class ShowTitleCallable1 implements Callable1 {
    private final static ShowTitleCallable1 instance = new ShowTitleCallable1();

    private ShowTitleCallable1() {  }

    public static Callable1 create() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        // A non-ParentListData argument fails this cast with ClassCastException.
        return ((ParentListData) o).showtitle();
    }
}
