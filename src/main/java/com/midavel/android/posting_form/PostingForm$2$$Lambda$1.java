/*
 * Runnable that carries a PostingForm$2 task and a boolean so the task's _lambda$run$0 can run
 * later. PostingForm$2 posts it through runOnUiThread once the keyboard height is known.
 */
package com.midavel.android.posting_form;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$2$$Lambda$1 implements Runnable {
    private final PostingForm$2 arg$1;
    private final boolean arg$2;

    private PostingForm$2$$Lambda$1(PostingForm$2 task, boolean htcSensePredicator) {
        this.arg$1 = task;
        this.arg$2 = htcSensePredicator;
    }

    private static Runnable get$Lambda(PostingForm$2 task, boolean htcSensePredicator) {
        return new PostingForm$2$$Lambda$1(task, htcSensePredicator);
    }

    public static Runnable lambdaFactory$(PostingForm$2 task, boolean htcSensePredicator) {
        return new PostingForm$2$$Lambda$1(task, htcSensePredicator);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Only forwards the stored flag; all view changes happen in _lambda$run$0.
        this.arg$1._lambda$run$0(this.arg$2);
    }
}
