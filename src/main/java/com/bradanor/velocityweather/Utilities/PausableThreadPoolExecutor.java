/*
 * Eight worker threads run the queued tasks, but before each task a worker blocks on a condition
 * while the shared paused flag is set. pause and resume change that flag under one lock, and
 * resume wakes every waiting worker.
 */
package com.bradanor.velocityweather.Utilities;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread pool whose workers hold back every task while it is paused. Tasks submitted during a
 * pause stay queued (or wait in beforeExecute) and run once {@link #resume()} is called.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {
    private static final int POOL_SIZE = 8;
    private static final long KEEP_ALIVE_SECONDS = 30;

    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();
    private boolean isPaused;

    public PausableThreadPoolExecutor() {
        // Equal core and maximum sizes with an unbounded queue keep at most eight threads; any
        // further tasks wait in the queue.
        super(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets idle core threads end after thirty seconds too.
        allowCoreThreadTimeOut(true);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // The loop rechecks the flag after any wakeup, including spurious ones.
            while (isPaused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // An interrupt ends the wait; restoring the flag lets the task see it.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        pauseLock.lock();
        try {
            isPaused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            isPaused = false;
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
