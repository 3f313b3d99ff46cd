/*
 * Stateless shared Callable1 that maps a ParentListData to its onSubmit value.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class OnSubmitCallable1 implements Callable1 {
    private final static OnSubmitCallable1 instance = new OnSubmitCallable1();

    private OnSubmitCallable1() {  }

    public static Callable1 create() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        // A null argument throws NullPointerException on this call.
        return ((ParentListData) o).onSubmit();
    }
}
