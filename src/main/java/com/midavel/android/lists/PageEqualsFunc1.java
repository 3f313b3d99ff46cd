/*
 * Binds a ListPage into an rx Func1 that tests each emitted Page for equality with that page.
 */
package com.midavel.android.lists;

import com.midavel.android.navigation.Page;

import rx.functions.Func1;

final class PageEqualsFunc1 implements Func1 {
    private final ListPage page;

    private PageEqualsFunc1(ListPage page) {
        this.page = page;
    }

    private static Func1 createInstance(ListPage page) {
        return new PageEqualsFunc1(page);
    }

    public static Func1 create(ListPage page) {
        return createInstance(page);
    }

    @Override
    public Object call(Object o) {
        // The test uses ListPage.equals, not identity, and the boolean result is returned boxed as
        // a Boolean.
        return this.page.equals((Page) o);
    }
}
