/*
 * Measures the soft keyboard height from where the form's action bar ends on screen. Each run call
 * fills one reused Rect, passes its bottom edge to SliderContext.updateKeyboardHeight and, once
 * that returns true, posts _lambda$run$0 to the UI thread to size the action panel. A run call
 * after the attempts are spent cancels measureKeyboardTask and stores in isMeasureInProgress
 * whether the cancel failed.
 */
package com.midavel.android.posting_form;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.widget.LinearLayout;

import com.midavel.android.context.SliderContext;

class PostingForm$2 implements Runnable {
    final PostingForm form;
    final boolean htcSensePredicator;
    private final Rect rect;
    /**
     * Starts at 0 per task and is forced to 3 on success, so the next call goes straight to
     * cancelling.
     */
    private int count;

    PostingForm$2(PostingForm form, boolean htcSensePredicator) {
        this.form = form;
        this.htcSensePredicator = htcSensePredicator;
        this.rect = new Rect();
        this.count = 0;
    }

    @Override
    public void run() {
        // Up to three attempts to measure the keyboard height from the action bar position, then stop the task.
        if (this.count < 3) {
            ++this.count;
            this.form.postActionBar.getGlobalVisibleRect(this.rect);
            if (((SliderContext) this.form.context).updateKeyboardHeight(this.rect.bottom)) {
                // Example: results false then true give count 1, then 2, then forced to 3. The
                // third attempt is skipped and the following call cancels.
                this.count = 3;
                ((Activity) this.form.context).runOnUiThread(PostingForm$2$$Lambda$1.lambdaFactory$(this, this.htcSensePredicator));
            }
        } else {
            boolean cancelFailed = !this.form.measureKeyboardTask.cancel(false);
            // cancel(false) returns false when the task could not be cancelled, so the flag stays
            // true only in that case.
            this.form.isMeasureInProgress = cancelFailed;
        }
    }

    final void _lambda$run$0(boolean htcSensePredicator) {
        // With the flag set, the text watcher is removed and measuring is marked as no longer
        // required. Without the flag, the requirement is cleared only when Build.MANUFACTURER does
        // not match the one value tested.
        if (htcSensePredicator) {
            this.form.postContent.removeTextChangedListener(this.form.htcSensePredicatorHandler);
            ((SliderContext) this.form.context).keyboardMeasureIsRequired = false;
        } else if (!"htc".equalsIgnoreCase(Build.MANUFACTURER)) {
            ((SliderContext) this.form.context).keyboardMeasureIsRequired = false;
        }

        // The new LinearLayout.LayoutParams keep the old width but take the measured keyboard
        // height, dropping any margins or weight from the previous params.
        this.form.postActionPanel.setLayoutParams(new LinearLayout.LayoutParams(this.form.postActionPanel.getLayoutParams().width, ((SliderContext) this.form.context).displayInfo.getKeyboardHeight()));
        ((Activity) this.form.context).getWindow().setSoftInputMode(48);
        this.form.postActionPanel.setVisibility(0);
    }
}
