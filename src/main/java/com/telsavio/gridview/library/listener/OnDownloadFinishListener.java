/*
 * Callback receiving a success flag and an untyped result object in one call.
 */
package com.telsavio.gridview.library.listener;

public interface OnDownloadFinishListener {
    void onDownloadFinished(boolean success, Object result);
}
