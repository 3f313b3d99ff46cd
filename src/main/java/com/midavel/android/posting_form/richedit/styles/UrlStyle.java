/*
 * Link span whose URL is kept in a public field, so the clone and the written tag get the same
 * address.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.URLSpan;

/**
 * A link, [URL=url]text[/URL].
 */
public class UrlStyle extends URLSpan implements CloneableStyle {
    public final String url;

    public UrlStyle(String url) {
        super(url);
        this.url = url;
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new UrlStyle(url);
    }
}
