/*
 * Callback receiving one integer progress value, named by its parameter as a percentage.
 */
package com.telsavio.gridview.library.listener;

public interface OnProgressListener {
    public void onProgressUpdate(int progressInPercent);
}
