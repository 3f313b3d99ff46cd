/*
 * Turns one BBTag into an attachment result through RichEditText.lambdaCreateAttachmentSpan. It is
 * a totallylazy Callable1 bound to one Attachments collection, so it can map a sequence of tags.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.Attachments;
import com.midavel.android.posting_form.bbcode.BBTag;
import com.googlecode.totallylazy.Callable1;

final class AttachmentTagFunction implements Callable1 {
    /**
     * Passed along with every tag, so all mapped tags resolve against the same attachments.
     */
    private final Attachments attachments;

    private AttachmentTagFunction(Attachments attachments) {
        this.attachments = attachments;
    }

    private static Callable1 create(Attachments attachments) {
        return new AttachmentTagFunction(attachments);
    }

    public static Callable1 newInstance(Attachments attachments) {
        return new AttachmentTagFunction(attachments);
    }

    @Override
    public Object call(Object object) {
        try {
            // Yields one object per tag, unlike AttachmentSpanFactory, which returns an Iterable
            // for each tag.
            return RichEditText.lambdaCreateAttachmentSpan(attachments, (BBTag) object);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Unchecked erased cast; the original throwable propagates as is, and the return type
        // exists only so the call can follow throw.
        throw (T) thrown;
    }
}
