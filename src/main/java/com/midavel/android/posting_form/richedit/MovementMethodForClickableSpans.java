/*
 * Replaces the text view's movement method with one shared instance: a touch release is mapped to
 * a character offset, and a clickable span found there is clicked in place of moving the cursor.
 */
package com.midavel.android.posting_form.richedit;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Keeps the cursor movement of an editable text and, like LinkMovementMethod, passes a tap that
 * ends on a ClickableSpan to that span.
 */
public class MovementMethodForClickableSpans extends ArrowKeyMovementMethod {
    private static MovementMethodForClickableSpans instance;

    /**
     * Created on the first call and reused by every text view after that.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new MovementMethodForClickableSpans();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates become layout coordinates by removing padding and adding scroll,
            // e.g. a tap at x 100 with 16 left padding and no scroll gives x 84.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            // A tap past the end of the line, or just after a span, only moves the cursor.
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (spans.length > 0 && x <= layout.getLineRight(line) && buffer.getSpanEnd(spans[0]) > offset) {
                // Only the first span found is clicked, and returning true consumes the release so
                // the cursor stays put.
                spans[0].onClick(widget);
                return true;
            }
        }
        // Other events, and releases not on a span, get the normal editing behaviour.
        return super.onTouchEvent(widget, buffer, event);
    }
}
