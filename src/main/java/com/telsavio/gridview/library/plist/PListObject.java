/*
 * Wraps one property-list value and writes it back as plist XML. getType picks the kind from the
 * value's runtime class, testing String, Long, Boolean and Date in turn and falling back to Data
 * otherwise. The is* checks and the toString switch both go through getType. The date pattern and
 * dateFormat are shared with PListParser, so a date written here parses back there.
 */
package com.telsavio.gridview.library.plist;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One value of an XML property list. Scalars are held as String, Long (integer), Double (real,
 * see RealObject), Boolean, Date or byte[] (data); PListDict and PListArray hold the containers.
 */
public class PListObject<T> {

    /**
     * The Z is a quoted literal, so the zone is not read from the text; it comes from the UTC
     * setting in dateFormat.
     */
    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private final T value;

    PListObject(final T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Any value outside the four tested classes, including null and byte[], falls through to Data.
     */
    Type getType() {
        if (value instanceof String) {
            return Type.String;
        } else if (value instanceof Long) {
            return Type.Integer;
        } else if (value instanceof Boolean) {
            return Type.Bool;
        } else if (value instanceof Date) {
            return Type.Date;
        }
        return Type.Data;
    }

    public boolean isString() {
        return getType() == Type.String;
    }

    public boolean isInt() {
        return getType() == Type.Integer;
    }

    public boolean isBool() {
        return getType() == Type.Bool;
    }

    public boolean isArray() {
        return getType() == Type.Array;
    }

    public boolean isDict() {
        return getType() == Type.Dict;
    }

    /**
     * The value as a real; an integer converts, anything else throws.
     */
    public double getReal() throws PListException {
        // A Long widens to double, so the integer 3 gives 3.0; any other kind reaches the throw.
        if (isInt()) {
            return (Long) value;
        }
        throw new PListException("not a real: " + getType());
    }

    /**
     * Appends this value as plist XML, indented by spaces * level.
     */
    public void toString(final StringBuffer s, final int spaces, final int level) {
        insertSpaces(s, spaces, level);
        switch (getType()) {
            case String:
                s.append("<string>").append(escape((String) value)).append("</string>");
                break;
            case Integer:
                s.append("<integer>").append(value).append("</integer>");
                break;
            case Bool:
                s.append((Boolean) value ? "<true/>" : "<false/>");
                break;
            case Date:
                s.append("<date>").append(formatDate((Date) value)).append("</date>");
                break;
            default:
                // This branch casts the value to byte[]. NO_WRAP keeps the base64 on one line, so
                // the element closes on the line it opened.
                s.append("<data>").append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP)).append("</data>");
                break;
        }
        s.append('\n');
    }

    void insertSpaces(final StringBuffer s, final int spaces, final int level) {
        // For example, spaces 2 and level 3 append six spaces; a zero or negative product appends
        // none.
        for (int i = 0; i < spaces * level; i++) {
            s.append(' ');
        }
    }

    static String escape(final String text) {
        // The & must be replaced first, or the & in the &lt; and &gt; just added would become
        // &amp;lt; and &amp;gt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static SimpleDateFormat dateFormat() {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state.
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String formatDate(final Date date) {
        return dateFormat().format(date);
    }
}
