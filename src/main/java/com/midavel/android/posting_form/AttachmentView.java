/*
 * FrameLayout inflated from a layout. Once inflation ends, it looks up its children and exposes
 * them as public fields for the code that fills it in. The fields stay null when the view is built
 * in code, since onFinishInflate then never runs.
 */
package com.midavel.android.posting_form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midavel.android.R;

/**
 * Preview tile of one attachment (layout post_attachment_view): either the preview image, or a
 * file-type icon with the file name, plus a remove button.
 */
public class AttachmentView extends FrameLayout {
    public View iconContainer;
    public ImageView preview;
    public ImageView iconView;
    public TextView iconTextView;
    public View removeButton;

    public AttachmentView(Context context) {
        super(context);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout's four-argument constructor exists only from Lollipop on, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super.onFinishInflate, when the children exist. An id the layout lacks leaves
        // its field null, and casting null does not throw.
        iconContainer = findViewById(R.id.iconContainer);
        preview = (ImageView) findViewById(R.id.preview);
        iconView = (ImageView) findViewById(R.id.iconView);
        iconTextView = (TextView) findViewById(R.id.iconTextView);
        removeButton = findViewById(R.id.removeButton);
    }
}
