/*
 * Wraps an ArrayList of plist values. add and get are package-private, so only the plist package
 * fills the array and reads raw elements, while the public getters check index and type first.
 * text is shared with PListDict to turn scalar values into strings, and toString writes the array
 * as indented XML, each element at one level deeper.
 */
package com.telsavio.gridview.library.plist;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist &lt;array&gt;. The typed getters throw PListException for an index out of range or
 * another kind of value; getString also gives the text of an integer, real or boolean.
 */
public class PListArray extends PListObject<List<PListObject<?>>> {

    PListArray() {
        super(new ArrayList<PListObject<?>>());
    }

    @Override
    Type getType() {
        return Type.Array;
    }

    void add(final PListObject<?> value) {
        getValue().add(value);
    }

    public int size() {
        return getValue().size();
    }

    PListObject<?> get(final int index) throws PListException {
        // For a size of 3, index 3 or -1 raises PListException instead of
        // IndexOutOfBoundsException.
        if (index < 0 || index >= size()) {
            throw new PListException("no element " + index + " in an array of " + size());
        }
        return getValue().get(index);
    }

    public String getString(final int index) throws PListException {
        // The index serves as the name, so a failure reads "2 is not a string".
        return text(get(index), String.valueOf(index));
    }

    public PListDict getPListDict(final int index) throws PListException {
        PListObject<?> object = get(index);
        if (!object.isDict()) {
            throw new PListException("element " + index + " is not a dict");
        }
        return (PListDict) object;
    }

    static String text(final PListObject<?> object, final String name) throws PListException {
        switch (object.getType()) {
            case String:
            case Integer:
            case Real:
            case Bool:
                // An integer gives its decimal digits and a boolean gives "true" or "false".
                return String.valueOf(object.getValue());
            default:
                // Any other type, such as Array or Dict, has no string form.
                throw new PListException(name + " is not a string");
        }
    }

    @Override
    public void toString(final StringBuffer s, final int spaces, final int level) {
        insertSpaces(s, spaces, level);
        s.append("<array>\n");
        for (PListObject<?> value : getValue()) {
            // Each element indents itself at the next level.
            value.toString(s, spaces, level + 1);
        }
        insertSpaces(s, spaces, level);
        s.append("</array>\n");
    }
}
