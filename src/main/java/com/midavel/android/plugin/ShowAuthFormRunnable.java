/*
 * Deferred task that, when run, passes a stored SliderContext to _lambda$showAuthForm$28.
 */
package com.midavel.android.plugin;

import com.midavel.android.context.SliderContext;

import java.lang.invoke.LambdaForm$Hidden;

final class ShowAuthFormRunnable implements Runnable {
    /**
     * Set at creation and not changed, so the run uses this same context object.
     */
    private final SliderContext context;

    private ShowAuthFormRunnable(SliderContext context) {
        this.context = context;
    }

    private static Runnable newInstance(SliderContext context) {
        return new ShowAuthFormRunnable(context);
    }

    public static Runnable lambdaFactory$(SliderContext context) {
        return new ShowAuthFormRunnable(context);
    }

    /**
     * Does nothing else, so the thread and timing depend on whoever schedules it.
     */
    @LambdaForm$Hidden
    @Override
    public void run() {
        BitrixMobile._lambda$showAuthForm$28(context);
    }
}
