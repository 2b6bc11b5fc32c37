/*
 * Checked exception with an optional message; the no-argument form leaves the message null.
 */
package com.telsavio.gridview.library.customException;

public class PopupInitException extends Exception {

    public PopupInitException() {
        super();
    }

    public PopupInitException(String message) {
        super(message);
    }
}
