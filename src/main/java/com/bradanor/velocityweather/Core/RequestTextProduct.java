package com.bradanor.velocityweather.Core;

import android.os.Handler;

import com.bradanor.velocityweather.Utilities.AsyncTask;

/**
 * Handle of a running text request. Cancelling it before the answer arrives drops the answer:
 * the request's callback is then not called.
 */
public class RequestTextProduct {
    private final Session session;
    private final AsyncTask task;
    private final Handler handler;
    private final Runnable pendingFailure;

    /** A request running as a Session task. */
    RequestTextProduct(Session session, AsyncTask task) {
        this(session, task, null, null);
    }

    /** A request that could not be sent; its failure is posted to the handler. */
    RequestTextProduct(Handler handler, Runnable pendingFailure) {
        this(null, null, handler, pendingFailure);
    }

    private RequestTextProduct(Session session, AsyncTask task, Handler handler, Runnable pendingFailure) {
        this.session = session;
        this.task = task;
        this.handler = handler;
        this.pendingFailure = pendingFailure;
    }

    public void cancel() {
        if (session != null && task != null) {
            session.cancelAsyncTask(task);
        }
        if (handler != null && pendingFailure != null) {
            handler.removeCallbacks(pendingFailure);
        }
    }
}
