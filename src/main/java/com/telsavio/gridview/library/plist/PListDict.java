/*
 * Maps keys to plist values in a LinkedHashMap, so iteration and toString follow insertion order.
 * put is package-private, so only the plist package fills it. The public typed getters go through
 * require, which turns a missing key into PListException before the type is checked, while get and
 * has answer without throwing. toString writes each key as an escaped key element followed by its
 * value.
 */
package com.telsavio.gridview.library.plist;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A plist &lt;dict&gt;: keys in document order. The typed getters throw PListException when the
 * key is missing or holds another kind of value; getString also gives the text of an integer,
 * real or boolean.
 */
public class PListDict extends PListObject<Map<String, PListObject<?>>> {

    PListDict() {
        super(new LinkedHashMap<String, PListObject<?>>());
    }

    @Override
    Type getType() {
        return Type.Dict;
    }

    void put(final String key, final PListObject<?> value) {
        // A duplicate key replaces the earlier value but keeps its first position in the order.
        getValue().put(key, value);
    }

    public Set<String> keySet() {
        // This is the map's live view: removing a key from it removes the entry.
        return getValue().keySet();
    }

    public boolean has(final String key) {
        return getValue().containsKey(key);
    }

    /**
     * The value under key, or null.
     */
    public PListObject<?> get(final String key) {
        return getValue().get(key);
    }

    public String getString(final String key) throws PListException {
        return PListArray.text(require(key), key);
    }

    public boolean getBool(final String key) throws PListException {
        PListObject<?> object = require(key);
        if (!object.isBool()) {
            throw new PListException(key + " is not a boolean");
        }
        return (Boolean) object.getValue();
    }

    public int getInt(final String key) throws PListException {
        PListObject<?> object = require(key);
        if (!object.isInt()) {
            throw new PListException(key + " is not an integer");
        }
        // Integers are held as Long; intValue keeps only the low 32 bits, so 4294967297 comes back
        // as 1.
        return ((Long) object.getValue()).intValue();
    }

    public PListArray getPListArray(final String key) throws PListException {
        PListObject<?> object = require(key);
        if (!object.isArray()) {
            throw new PListException(key + " is not an array");
        }
        return (PListArray) object;
    }

    public PListDict getPListDict(final String key) throws PListException {
        PListObject<?> object = require(key);
        if (!object.isDict()) {
            throw new PListException(key + " is not a dict");
        }
        return (PListDict) object;
    }

    private PListObject<?> require(final String key) throws PListException {
        PListObject<?> object = get(key);
        if (object == null) {
            throw new PListException("no key " + key);
        }
        return object;
    }

    @Override
    public void toString(final StringBuffer s, final int spaces, final int level) {
        insertSpaces(s, spaces, level);
        s.append("<dict>\n");
        for (Map.Entry<String, PListObject<?>> entry : getValue().entrySet()) {
            insertSpaces(s, spaces, level + 1);
            s.append("<key>").append(escape(entry.getKey())).append("</key>\n");
            // The value is written at level + 1, the same indent as its key line, so key and value
            // line up.
            entry.getValue().toString(s, spaces, level + 1);
        }
        insertSpaces(s, spaces, level);
        s.append("</dict>\n");
    }
}
