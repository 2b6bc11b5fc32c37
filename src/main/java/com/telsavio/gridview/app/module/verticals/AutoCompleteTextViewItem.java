/*
 * Holds a location paired with a zip code, both changeable through setters. Anything rendering
 * these items by toString shows only the location.
 */
package com.telsavio.gridview.app.module.verticals;

public class AutoCompleteTextViewItem {

    private String location;
    private String zip;

    /**
     * Package-private, so instances are created only within this package.
     */
    AutoCompleteTextViewItem(String location, String zip){
        this.location = location;
        this.zip = zip;
    }

    public String toString() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setZip(String zip) {
        this.zip = zip;
    }
    public String getLocation() { return location; }
    public String getZip() { return zip; }
}
