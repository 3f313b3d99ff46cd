/*
 * Runnable that holds one SlidingPanel and calls its show method when run, so showing the panel
 * can be handed off as a task.
 */
package com.midavel.android.plugin;

import com.midavel.android.sliding_panel.SlidingPanel;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$24 implements Runnable {

    /**
     * The reference is fixed at construction, so the same panel is shown on every run.
     */
    private final SlidingPanel panel;

    private BitrixMobile$$Lambda$24(SlidingPanel slidingPanel) {
        this.panel = slidingPanel;
    }

    private static Runnable get$Lambda(SlidingPanel slidingPanel) {
        return new BitrixMobile$$Lambda$24(slidingPanel);
    }

    public static Runnable lambdaFactory$(SlidingPanel slidingPanel) {
        return new BitrixMobile$$Lambda$24(slidingPanel);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.panel.show();
    }
}
