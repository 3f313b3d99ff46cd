/*
 * Footer layout that exposes its load-more button to callers. The button is looked up once, after
 * inflation finishes.
 */
package com.midavel.android.lists;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.midavel.android.R;

public class StreamListFooterView extends LinearLayout {
    private Button loadMoreButton;

    public StreamListFooterView(Context context) {
        super(context);
    }

    public StreamListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamListFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StreamListFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This stays null until the view is inflated from XML, because this callback runs only
        // then. A footer built in code keeps it null.
        loadMoreButton = (Button) findViewById(R.id.loadMoreButton);
    }

    public Button loadMoreButton() {
        return loadMoreButton;
    }
}
