/*
 * Holds the two child views of an inflated emoticon cell, so an adapter can fill them without
 * looking them up again.
 */
package com.midavel.android.posting_form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midavel.android.R;

/**
 * Grid cell of the emoticon panel (layout post_emoticon): the image, with the emoticon code shown
 * in textView until the image is there.
 */
public class EmoticonView extends FrameLayout {
    public ImageView imageView;
    public TextView textView;

    public EmoticonView(Context context) {
        super(context);
    }

    public EmoticonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmoticonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields stay null until inflation finishes, and are set only when the view is built
        // from a layout holding these ids; the constructors only pass their arguments on to
        // FrameLayout.
        imageView = (ImageView) findViewById(R.id.imageView);
        textView = (TextView) findViewById(R.id.textView);
    }
}
