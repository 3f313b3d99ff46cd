/*
 * Colors a mention and carries the user id; the clone keeps both, taking the color from the span
 * itself.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.ForegroundColorSpan;

/**
 * A mentioned user, [USER=id]name[/USER], shown in the mention color.
 */
public class MentionStyle extends ForegroundColorSpan implements CloneableStyle {
    public final String userId;

    public MentionStyle(String userId, int textColor) {
        super(textColor);
        this.userId = userId;
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new MentionStyle(userId, getForegroundColor());
    }
}
