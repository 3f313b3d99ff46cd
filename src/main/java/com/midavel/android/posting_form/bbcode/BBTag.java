/*
 * Immutable node built by BBParser; value is none for a tag written without '=', and children is
 * the list gathered while the tag was open.
 */
package com.midavel.android.posting_form.bbcode;

import com.googlecode.totallylazy.Option;

/**
 * One parsed occurrence of a tag. Children are text nodes (String) and nested BBTags; a non-pair
 * tag has none.
 */
public class BBTag {
    public final BBTagSpec spec;
    public final Option<String> value;
    public final Iterable<Object> children;

    public BBTag(BBTagSpec spec, Option<String> value, Iterable<Object> children) {
        this.spec = spec;
        this.value = value;
        this.children = children;
    }
}
