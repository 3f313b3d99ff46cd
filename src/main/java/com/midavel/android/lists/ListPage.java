/*
 * Wraps a ListFragment in a Page and narrows getFragment to that type by casting the stored
 * fragment back.
 */
package com.midavel.android.lists;

import android.content.Context;

import com.midavel.android.navigation.Page;

public class ListPage extends Page {

    public ListPage(Context context, ListFragment fragment) {
        super(context, fragment);
    }

    @Override
    public ListFragment getFragment() {
        return (ListFragment) super.getFragment();
    }
}
