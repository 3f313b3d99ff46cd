/*
 * A single call may return any number of spans for one tag.
 */
package com.midavel.android.posting_form.bbcode;

/**
 * Creates the spans that stand for a parsed tag in the edited text.
 */
public interface BBTagSpanFactory {
    Iterable<?> createSpans(BBTag tag);
}
