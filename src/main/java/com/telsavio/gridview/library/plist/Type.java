package com.telsavio.gridview.library.plist;

/**
 * Kinds of property list values, one per plist element (true and false are both Bool).
 */
enum Type {
    String, Integer, Real, Bool, Date, Data, Array, Dict
}
