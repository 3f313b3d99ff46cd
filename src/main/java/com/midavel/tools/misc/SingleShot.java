/*
 * Guards an action so it runs at most once per instance, across threads.
 */
package com.midavel.tools.misc;

/**
 * Runs an action only the first time fire is called; later calls do nothing.
 */
public class SingleShot {
    private boolean fired = false;

    public synchronized void fire(Runnable action) {
        if (fired) {
            return;
        }

        // The flag is set before run, so a call made from inside the action, or any later call
        // after the action has thrown, does not run it again.
        fired = true;
        action.run();
    }
}
