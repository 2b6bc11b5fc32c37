package com.obbetro.listener.tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker pool the tracker sends its requests on.
 */
public class MExecutor {

    private static ExecutorService executor;
    private static int threadCount = 1;

    /**
     * Takes effect for a pool not yet started, or replaces a pool of another size.
     */
    public static synchronized void setThreadCount(int count) {
        int newCount = Math.max(1, count);
        if (executor != null && newCount != threadCount) {
            executor.shutdown();
            executor = null;
        }
        threadCount = newCount;
    }

    public static synchronized void execute(Runnable runnable) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadCount);
        }
        executor.execute(runnable);
    }
}
