/*
 * Checked exception declared by plist accessors such as RealObject.getReal, always built with a
 * message.
 */
package com.telsavio.gridview.library.plist;

public class PListException extends Exception {
    public PListException(String m) {
        super(m);
    }
}
