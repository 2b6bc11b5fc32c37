package com.bradanor.velocityweather.Utilities;

/**
 * The SDK's task type. It is the platform {@link android.os.AsyncTask} under the SDK's own name:
 * doInBackground runs on the executor given to executeOnExecutor, onPostExecute and onCancelled
 * run on the main thread, and THREAD_POOL_EXECUTOR is the platform's shared pool.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
