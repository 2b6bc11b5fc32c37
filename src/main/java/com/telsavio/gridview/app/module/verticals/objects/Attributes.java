/*
 * Holds one labelled attribute of a listing: display text, presentation, an integer value and an
 * attribute name. The fields are filled either all at once by the four-argument constructor or one
 * at a time through the setters on an instance built with the empty constructor. Nothing is
 * validated, so any string may stay null.
 */
package com.telsavio.gridview.app.module.verticals.objects;

public class Attributes {

    private String mDisplayAs;
    private String mPresentation;
    private int mValue;
    private String mAttributeName;
    public Attributes() {

    }

    public Attributes(String displayAs, String presentation, int value,
                      String atttibuteName) {
        this.mDisplayAs = displayAs;
        this.mPresentation = presentation;
        this.mValue = value;
        this.mAttributeName = atttibuteName;
    }

    public String getmDisplayAs() {
        return mDisplayAs;
    }

    public void setmDisplayAs(String mDisplayAs) {
        this.mDisplayAs = mDisplayAs;
    }

    public String getmPresentation() {
        return mPresentation;
    }

    public void setmPresentation(String mPresentation) {
        this.mPresentation = mPresentation;
    }

    public int getmValue() {
        return mValue;
    }

    public void setmValue(int mValue) {
        this.mValue = mValue;
    }

    public String getmAttributeName() {
        return mAttributeName;
    }

    public void setmAttributeName(String mAttributeName) {
        this.mAttributeName = mAttributeName;
    }

    @Override
    public String toString() {
        // Reads through the getters, so on an instance from the empty constructor the strings
        // print as null and the value prints as 0.
        return "Attribute displayAs = "+getmDisplayAs()+ " presentation = "+ getmPresentation() +
                " value = " + getmValue() +" attributename = "+ getmAttributeName() ;
    }
}
