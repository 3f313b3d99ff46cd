/*
 * Exposes RichEditText.lambdaValidateAttachment as a BBTagSpec.ValueValidator. Whether the two
 * strings given for a tag are accepted is decided against a bound Attachments collection.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.Attachments;
import com.midavel.android.posting_form.bbcode.BBTagSpec;

final class AttachmentValueValidator implements BBTagSpec.ValueValidator {
    private final Attachments attachments;

    private AttachmentValueValidator(Attachments attachments) {
        this.attachments = attachments;
    }

    private static BBTagSpec.ValueValidator create(Attachments attachments) {
        return new AttachmentValueValidator(attachments);
    }

    public static BBTagSpec.ValueValidator newInstance(Attachments attachments) {
        return new AttachmentValueValidator(attachments);
    }

    @Override
    public boolean validate(String object, String object2) {
        // Both strings are passed on in the order received, and the boolean comes straight from
        // the attachment check with no extra logic here.
        return RichEditText.lambdaValidateAttachment(attachments, object, object2);
    }
}
