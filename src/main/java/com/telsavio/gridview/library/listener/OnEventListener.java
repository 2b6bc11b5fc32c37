/*
 * Callback receiving a single integer event code per call, with no other data.
 */
package com.telsavio.gridview.library.listener;

public interface OnEventListener {
    void onEvent(int event);
}
