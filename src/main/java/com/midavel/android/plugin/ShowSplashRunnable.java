/*
 * Deferred task that calls show on a stored SplashScreenController.
 */
package com.midavel.android.plugin;

import com.midavel.android.controllers.SplashScreenController;

final class ShowSplashRunnable implements Runnable {
    /**
     * Set at construction; the task holds it until the task is run or dropped.
     */
    private final SplashScreenController controller;

    private ShowSplashRunnable(SplashScreenController controller) {
        this.controller = controller;
    }

    private static Runnable newInstance(SplashScreenController controller) {
        return new ShowSplashRunnable(controller);
    }

    public static Runnable lambdaFactory$(SplashScreenController controller) {
        return new ShowSplashRunnable(controller);
    }

    /**
     * Calls show on whichever thread runs the task; a null controller throws NullPointerException
     * here, not when the task is created.
     */
    @Override
    public void run() {
        controller.show();
    }
}
