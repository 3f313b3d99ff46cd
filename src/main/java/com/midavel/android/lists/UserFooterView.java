/*
 * LinearLayout meant to be inflated from XML. It finds its child with id textView once inflation
 * ends and exposes that child through textView().
 */
package com.midavel.android.lists;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.android.R;

public class UserFooterView extends LinearLayout {
    private TextView textView;

    /**
     * The constructors only pass through to LinearLayout, so the view can be made in code or
     * inflated with any style arguments.
     */
    public UserFooterView(Context context) {
        super(context);
    }

    public UserFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout's four-argument constructor exists only from Lollipop on, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation. Before that, textView() returns null.
        textView = (TextView) findViewById(R.id.textView);
    }

    /**
     * Stays null when the view is built in code, because onFinishInflate then never runs.
     */
    public TextView textView() {
        return textView;
    }
}
