/*
 * Callback that DialogUtils runs after a button click dismisses the dialog, or on cancel.
 */
package com.telsavio.gridview.library.listener;

public interface OnAlertButtonClickListener {
    public void onClickListener();
}
