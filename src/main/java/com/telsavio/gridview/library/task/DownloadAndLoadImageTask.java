/*
 * Loads a bitmap for an ImageView on a background thread, preferring the cached file and falling
 * back to a download. doInBackground fills the bitmap field; onPostExecute, which runs afterwards
 * on the main thread, shows it and reports to the listener. That field is the only state passed
 * between the two steps.
 */
package com.telsavio.gridview.library.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.utilities.FileUtils;

import java.io.File;

/**
 * Shows an image from the cache folder under cacheName, downloading it there from the URL first
 * when it is not cached yet. The listener gets (true, bitmap) or (false, null).
 */
public class DownloadAndLoadImageTask extends BaseAsyncTask {

    private final ImageView imageView;
    private final String url;
    private final File cacheFile;
    private Bitmap bitmap;

    public DownloadAndLoadImageTask(ImageView imageView, String cacheName, String url, Context context, OnDownloadFinishListener listener) {
        // The cache name is also the registration key; false means the observer does not wait for
        // this task.
        super(listener, cacheName, false);
        this.imageView = imageView;
        this.url = url;
        this.cacheFile = new File(context.getCacheDir(), cacheName);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (cacheFile.exists()) {
            bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
        }
        // Runs when the cache file is missing or would not decode. The temp-file download keeps a
        // partial file from replacing the cached one, and the fresh file is then decoded.
        if (bitmap == null && url != null && FileUtils.downloadFile(cacheFile.getPath(), url, true)) {
            bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
        }
        return bitmap != null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (listener != null) {
            listener.onDownloadFinished(success, bitmap);
        }
    }
}
