/*
 * Holds the items to show in a list together with an optional footer text; both fields are final.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Option;

public class ListData {
    public final Iterable<ListItem> items;
    public final Option<String> footerText;

    public ListData(final Iterable<ListItem> items, final Option<String> footerText) {
        this.items = items;
        this.footerText = footerText;
    }
}
