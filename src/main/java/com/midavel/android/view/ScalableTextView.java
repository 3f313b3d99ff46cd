/*
 * Captures the layout's text size once, at construction, as the maximum. Each measure with a
 * bounded width recomputes the size from that maximum, so the text can grow back when the width or
 * the content allows.
 */
package com.midavel.android.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text so that one line fits the width it is given, down to half the
 * size set in the layout; text still too long is then ellipsized as the layout says.
 */
public class ScalableTextView extends TextView {
    private static final float MIN_SCALE = 0.5f;

    private final float maxTextSize;

    public ScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width there is no bound to fit, so the current size is kept.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Compound padding is subtracted because it covers the drawables and padding around
            // the text area.
            fitTextSize(MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fitTextSize(int availableWidth) {
        // Measures with a copy, so setting the maximum size does not change the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(maxTextSize);
        float textWidth = paint.measureText(getText().toString());
        // Scales linearly: with a 40 px maximum, 300 px available and 400 px of text, the size is
        // 40 * 300 / 400 = 30. Any result below 20 is raised to 20.
        float size = textWidth > availableWidth
                ? Math.max(maxTextSize * MIN_SCALE, maxTextSize * availableWidth / textWidth)
                : maxTextSize;
        // setTextSize asks for a new layout, so it is called only when the size actually changes.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
