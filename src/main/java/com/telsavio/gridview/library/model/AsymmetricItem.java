/*
 * Parcelable item contract exposing a position, fractional column and row spans, and a priority
 * string.
 */
package com.telsavio.gridview.library.model;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {

    int getPosition();

    double getColumnSpan();

    double getRowSpan();

    String getPriority();

}
