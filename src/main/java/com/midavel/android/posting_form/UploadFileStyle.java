/*
 * A subclass that behaves like DiskFileStyle in every way except its class, which is what tells
 * the two apart.
 */
package com.midavel.android.posting_form;

import com.midavel.android.posting_form.richedit.styles.CloneableStyle;

/**
 * Marks the text that stands for a local file still to be uploaded. It is a DiskFileStyle, so it is
 * found with the disk file spans when its attachment is removed, but only the exact DiskFileStyle
 * class is written out as a [DISK FILE ID] tag.
 */
public class UploadFileStyle extends DiskFileStyle {
    public UploadFileStyle(Attachment attachment, OnClickListener onClickListener) {
        super(attachment, onClickListener);
    }

    @Override
    public CloneableStyle cloneStyle() {
        // The clone keeps the subclass, so a copied span is still not written out as a disk file
        // tag.
        return new UploadFileStyle(attachment, onClickListener);
    }
}
