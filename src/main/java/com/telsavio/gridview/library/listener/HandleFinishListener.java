/*
 * Single-method callback whose onFinish takes no arguments and returns nothing.
 */
package com.telsavio.gridview.library.listener;

public interface HandleFinishListener {
    void onFinish();
}
