/*
 * Pairs a list fragment with its page and shows that page by adding it to the activity's
 * navigator. If the navigator should be cleared, that must be set before show() is called.
 */
package com.midavel.android.lists;

import com.midavel.android.AppActivity;

public class JsonList {
    private final AppActivity activity;
    private final ListFragment fragment;
    private final ListPage page;
    private boolean clearNavigationLayer = false;

    public JsonList(AppActivity activity, ListFragment fragment, ListPage page) {
        this.activity = activity;
        this.fragment = fragment;
        this.page = page;
    }

    public void setClearNavigationLayer(boolean clearNavigationLayer) {
        this.clearNavigationLayer = clearNavigationLayer;
    }

    public ListFragment fragment() {
        return fragment;
    }

    public ListPage page() {
        return page;
    }

    public void show() {
        // Clearing runs before the add, so the clear does not remove the page being shown.
        if (clearNavigationLayer) {
            activity.getNavigator().clear();
        }
        activity.getNavigator().addPage(page);
    }
}
