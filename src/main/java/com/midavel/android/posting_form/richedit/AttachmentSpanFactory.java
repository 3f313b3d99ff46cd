/*
 * Binds an Attachments collection to RichEditText.lambdaCreateAttachmentSpans so it can act as a
 * BBTagSpanFactory. Each parsed BBTag is turned into the Iterable of spans built for it from those
 * attachments.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.Attachments;
import com.midavel.android.posting_form.bbcode.BBTag;
import com.midavel.android.posting_form.bbcode.BBTagSpanFactory;

final class AttachmentSpanFactory implements BBTagSpanFactory {
    /**
     * Consulted on every createSpans call; the same instance stays bound for the factory's
     * lifetime.
     */
    private final Attachments attachments;

    private AttachmentSpanFactory(Attachments attachments) {
        this.attachments = attachments;
    }

    private static BBTagSpanFactory create(Attachments attachments) {
        return new AttachmentSpanFactory(attachments);
    }

    public static BBTagSpanFactory newInstance(Attachments attachments) {
        return new AttachmentSpanFactory(attachments);
    }

    @Override
    public Iterable createSpans(BBTag bBTag) {
        return RichEditText.lambdaCreateAttachmentSpans(attachments, bBTag);
    }
}
