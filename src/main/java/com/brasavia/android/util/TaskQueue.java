package com.brasavia.android.util;

import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * A worker thread that runs queued tasks one after the other, in order. The tasks are often
 * Thread objects, but they are never started: the worker calls their run() itself.
 * addTaskFirst puts a task ahead of the waiting ones (used for what is on screen).
 */
public class TaskQueue {

	private static final String TAG = "TaskQueue";
	/** How long an idle worker waits before it checks whether it was replaced. */
	private static final long IDLE_CHECK_MILLIS = 500;

	private final LinkedBlockingDeque<Runnable> mTasks = new LinkedBlockingDeque<Runnable>();
	private Worker mWorker;

	public synchronized void start() {
		if (mWorker == null || !mWorker.isAlive()) {
			mWorker = new Worker();
			mWorker.start();
		}
	}

	public void addTask(Runnable task) {
		mTasks.offerLast(task);
	}

	public void addTaskFirst(Runnable task) {
		mTasks.offerFirst(task);
	}

	/**
	 * Drops every waiting task. A task already running is left to finish on the old worker,
	 * which then stops; a new worker takes the tasks added from now on.
	 */
	public synchronized void dumpAllTasksAndRestart() {
		mTasks.clear();
		if (mWorker != null) {
			mWorker.retire();
			mWorker = new Worker();
			mWorker.start();
		}
	}

	private class Worker extends Thread {
		private volatile boolean mRetired = false;

		Worker() {
			super(TAG);
			setDaemon(true);
		}

		void retire() {
			mRetired = true;
		}

		@Override
		public void run() {
			while (!mRetired) {
				Runnable task;
				try {
					task = mTasks.pollFirst(IDLE_CHECK_MILLIS, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					break;
				}
				if (task == null) {
					continue;
				}
				if (mRetired) {
					// taken just as this worker was replaced: hand it back to the new one
					mTasks.offerFirst(task);
					break;
				}
				try {
					task.run();
				} catch (Exception e) {
					Log.d(TAG, "task failed " + e);
					e.printStackTrace();
				}
			}
		}
	}
}
