/*
 * Stateless shared Callable1 that maps a ParentListData to its showSearchField value.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class ShowSearchFieldCallable1 implements Callable1 {
    private final static ShowSearchFieldCallable1 instance = new ShowSearchFieldCallable1();

    private ShowSearchFieldCallable1() {  }

    public static Callable1 create() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        // A null or non-ParentListData argument throws here before the method is reached.
        return ((ParentListData) o).showSearchField();
    }
}
