/*
 * Pairs a button label with an optional click callback; DialogUtils reads both and may overwrite
 * an empty label with a default one.
 */
package com.telsavio.gridview.library.dialog;

import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.utilities.StringUtils;

/****************************************************************************************
 * DialogButton<br>
 * Simple data entity class for a button in a dialog
 */
public class DialogButton {

    private String text;
    private OnAlertButtonClickListener callback;

    public DialogButton(String text, OnAlertButtonClickListener callback) {
        this.text = text;
        this.callback = callback;
    }

    public String getText() {
        return text;
    }

    public OnAlertButtonClickListener getCallback() {
        return callback;
    }

    /**
     * A null callback makes DialogUtils leave this button out of the dialog.
     */
    public boolean hasCallback() {
        return callback != null;
    }

    /**
     * Decided by StringUtils.isStringNullOrEmpty; a false result makes DialogUtils substitute a
     * default label.
     */
    public boolean hasText() {
        return !StringUtils.isStringNullOrEmpty(text);
    }

    public void setText(String text) {
        this.text = text;
    }
}
