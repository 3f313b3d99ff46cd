/*
 * List row view for mentions that restyles the inherited section header with a transparent
 * background and dim gray text once inflation finishes. The four constructors only forward to the
 * base view.
 */
package com.midavel.android.lists;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

import com.midavel.tools.misc.Colors;

public class MentionListItemView extends ListItemView {
    public MentionListItemView(Context context) {
        super(context);
    }

    public MentionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MentionListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // The colours are set after the base step so that they are the last ones applied in this
        // callback.
        super.onFinishInflate();

        sectionHeader.setBackgroundColor(Color.TRANSPARENT);
        sectionHeader.setTextColor(Colors.DimGray.value);
    }
}
