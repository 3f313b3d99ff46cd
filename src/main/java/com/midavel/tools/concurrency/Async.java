/*
 * Runs an action on an ExecutorService, with optional steps on a Handler's thread. The before step
 * runs on the handler first, the action is then submitted to the executor, and the after step is
 * posted back to the handler. Task gathers these steps through chained setters, and execute()
 * starts the chain. Without a Handler it uses the main looper; without an executor it uses a
 * shared pool sized to the processor count. Exceptions from any step go to onException, which is
 * posted to the handler.
 */
package com.midavel.tools.concurrency;

import android.os.Handler;
import android.os.Looper;

import com.midavel.tools.functional.Fn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Async {

    public static class Task  {

        private Runnable beforeAction = null;
        private Runnable action = null;
        private Runnable afterAction = null;
        private Fn.VoidUnary<Throwable> onException = null;

        private final Handler handler;
        private final ExecutorService executorService;

        public Task(Handler handler, ExecutorService executorService) {
            this.handler = handler;
            this.executorService = executorService;
        }

        public Task() {
            this(new Handler(Looper.getMainLooper()));
        }

        public Task(Handler handler) {
            this(handler, DEFAULT_EXECUTOR_SERVICE);
        }

        public Task(ExecutorService executorService) {
            this(new Handler(Looper.getMainLooper()), executorService);
        }

        public Task before(Runnable action) {
            this.beforeAction = action;
            return this;
        }

        public Task action(Runnable action) {
            this.action = action;
            return this;
        }

        public Task after(Runnable action) {
            this.afterAction = action;
            return this;
        }

        public Task onException(Fn.VoidUnary<Throwable> action) {
            this.onException = action;
            return this;
        }

        /**
         * Runs the runnable on the handler's thread; any Throwable is posted separately to
         * onException, and is dropped if none is set.
         */
        protected void postWithErrorHandling(Runnable runnable) {
            synchronized (handler) {
                handler.post(() -> {
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        if (onException != null) {
                            handler.post(() -> onException.apply(e));
                        }
                    }
                });
            }
        }

        public void execute() {
            if (action == null) {
                throw new IllegalStateException("action is not set");
            }

            // With a before step, the submission is made from the handler thread once before
            // finishes, so the action never starts earlier; an exception in before skips both
            // action and after.
            if (beforeAction != null) {
                postWithErrorHandling(() -> {
                    beforeAction.run();
                    doAction();
                });
            } else {
                doAction();
            }
        }

        private void doAction() {
            synchronized(executorService) {
                executorService.submit(() -> {
                    try {
                        action.run();
                        if (afterAction != null) {
                            postWithErrorHandling(afterAction);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();

                        if (afterAction != null) {
                            postWithErrorHandling(afterAction);
                        }

                        if (onException != null) {
                            handler.post(() -> onException.apply(e));
                        }
                    }
                });
            }
        }
    }

    /**
     * One thread per available processor, shared by every Task that isn't given its own executor.
     */
    private final static ExecutorService DEFAULT_EXECUTOR_SERVICE = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
}
