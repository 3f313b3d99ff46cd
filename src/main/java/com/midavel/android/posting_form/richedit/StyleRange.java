/*
 * Pairs a CloneableStyle with its range in a Spanned text. Two StyleRange values are equal only
 * when their TextRange parts and their styles are equal, and the hash code follows the same
 * fields.
 */
package com.midavel.android.posting_form.richedit;

import android.text.Spanned;

import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.midavel.android.text.TextRange;
import com.googlecode.totallylazy.Callable1;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StyleRange extends TextRange {
    public final CloneableStyle style;

    /**
     * Each call of the mapper reads getSpanStart and getSpanEnd from the given Spanned, so the
     * offsets are those the style has at that moment.
     */
    public static Callable1<CloneableStyle, StyleRange> fromStyle(Spanned spanned) {
        return style -> _lambda$fromStyle$0(spanned, style);
    }

    static StyleRange _lambda$fromStyle$0(Spanned spanned, CloneableStyle style) throws Exception {
        return new StyleRange(spanned.getSpanStart(style), spanned.getSpanEnd(style), style);
    }

    public StyleRange(int start, int end, CloneableStyle style) {
        super(start, end);
        this.style = style;
    }

    public boolean equals(Object object) {
        return super.equals(object) && this.style.equals(((StyleRange)object).style);
    }

    public int hashCode() {
        // Starts from TextRange's hash and adds the style's hash. Objects that are equal under
        // equals therefore get the same hash code.
        return (new HashCodeBuilder()).appendSuper(super.hashCode()).append(this.style).toHashCode();
    }

    public String toString() {
        // Adds the style's simple class name in brackets after the TextRange text; a UrlStyle
        // range ends with "[UrlStyle]".
        return String.format("%s[%s]", super.toString(), this.style.getClass().getSimpleName());
    }
}
