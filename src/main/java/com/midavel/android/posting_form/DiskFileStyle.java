/*
 * Clickable text span tied to one Attachment. It passes taps to a listener together with itself,
 * so the listener knows which attachment was tapped. cloneStyle makes a new span that shares the
 * same attachment and listener.
 */
package com.midavel.android.posting_form;

import android.text.style.ClickableSpan;
import android.view.View;

import com.midavel.android.posting_form.richedit.styles.CloneableStyle;

/**
 * Marks the text that stands for an attached file, [DISK FILE ID=…]. A tap on it goes to the
 * listener together with this span.
 */
public class DiskFileStyle extends ClickableSpan implements CloneableStyle {
    public interface OnClickListener {
        void onClick(View view, DiskFileStyle style);
    }

    public final Attachment attachment;
    final OnClickListener onClickListener;

    public DiskFileStyle(Attachment attachment, OnClickListener onClickListener) {
        this.attachment = attachment;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View widget) {
        onClickListener.onClick(widget, this);
    }

    @Override
    public CloneableStyle cloneStyle() {
        // Only the span object is new, because a single span instance marks just one range in a
        // Spannable; the attachment and listener are shared.
        return new DiskFileStyle(attachment, onClickListener);
    }
}
