/*
 * Reads a plist document with an XmlPullParser into PListObject values by recursive descent. parse
 * puts the parser on the first tag, steps inside an optional plist wrapper and calls readValue.
 * readValue dispatches on the element name and recurses through readDict and readArray for
 * containers. Each reader leaves the parser on the end tag of what it read, so the caller's next
 * nextTag lands on the following sibling or on the parent's end tag. XML, I/O, number, date and
 * base64 errors all surface as PListException.
 */
package com.telsavio.gridview.library.plist;

import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * Parser of Apple XML property lists: &lt;plist&gt; around one value, where a value is dict
 * (key/value pairs), array, string, integer, real, true, false, date (ISO 8601, UTC) or data
 * (base64). The DOCTYPE is skipped, never fetched.
 */
public class PListParser {

    private static final String TAG_PLIST = "plist";
    private static final String TAG_KEY = "key";

    /**
     * The root value of the property list read from the stream (the stream is not closed).
     */
    public static PListObject<?> parse(InputStream in) throws PListException {
        if (in == null) {
            throw new PListException("no input");
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the pull parser work out the encoding from the XML declaration
            // or the leading bytes.
            parser.setInput(in, null);
            // nextTag throws if non-whitespace text comes before the first tag; event records
            // whether a start tag was reached.
            int event = parser.nextTag();
            if (TAG_PLIST.equals(parser.getName())) {
                // Moves from the plist start tag to the start tag of its single value.
                parser.nextTag();
                PListObject<?> root = readValue(parser);
                // readValue ended on the value's end tag, so the next tag must close plist; a
                // second root value fails the require.
                parser.nextTag();
                parser.require(XmlPullParser.END_TAG, null, TAG_PLIST);
                return root;
            }
            if (event != XmlPullParser.START_TAG) {
                throw new PListException("no property list");
            }
            // Without a plist wrapper, the first element itself is read as the root value.
            return readValue(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new PListException("invalid property list: " + e.getMessage());
        }
    }

    /**
     * Reads the value whose start tag is current and leaves the parser on its end tag.
     */
    private static PListObject<?> readValue(XmlPullParser parser) throws XmlPullParserException, IOException, PListException {
        // Enforces the precondition that the parser is on a start tag, of any name.
        parser.require(XmlPullParser.START_TAG, null, null);
        String name = parser.getName();
        switch (name) {
            case "dict":
                return readDict(parser);
            case "array":
                return readArray(parser);
            case "string":
                return new PListObject<String>(parser.nextText());
            case "integer":
                // The text is trimmed because nextText returns it raw, so "<integer> 42
                // </integer>" still parses to 42.
                return new PListObject<Long>(parseInteger(parser.nextText().trim()));
            case "real":
                return new RealObject(parseReal(parser.nextText().trim()));
            case "true":
            case "false":
                // An empty element such as <true/> is reported as a start tag followed by an end
                // tag. nextTag moves onto that end tag, which is where readValue must leave the
                // parser.
                parser.nextTag();
                return new PListObject<Boolean>("true".equals(name));
            case "date":
                try {
                    return new PListObject<java.util.Date>(PListObject.dateFormat().parse(parser.nextText().trim()));
                } catch (ParseException e) {
                    throw new PListException("invalid date: " + e.getMessage());
                }
            case "data":
                try {
                    return new PListObject<byte[]>(Base64.decode(parser.nextText(), Base64.DEFAULT));
                } catch (IllegalArgumentException e) {
                    throw new PListException("invalid data: " + e.getMessage());
                }
            default:
                throw new PListException("unknown element <" + name + "> at line " + parser.getLineNumber());
        }
    }

    private static PListDict readDict(XmlPullParser parser) throws XmlPullParserException, IOException, PListException {
        PListDict dict = new PListDict();
        // Trace for <dict><key>a</key><integer>1</integer></dict>: nextTag hits <key>, and
        // nextText reads "a" and stops on </key>. The following nextTag reaches <integer>, and
        // readValue ends on </integer>. The loop's next nextTag then finds </dict> and exits.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            parser.require(XmlPullParser.START_TAG, null, TAG_KEY);
            String key = parser.nextText();
            parser.nextTag();
            dict.put(key, readValue(parser));
        }
        // Only a closing dict tag may end the loop; any other end tag is rejected.
        parser.require(XmlPullParser.END_TAG, null, "dict");
        return dict;
    }

    private static PListArray readArray(XmlPullParser parser) throws XmlPullParserException, IOException, PListException {
        PListArray array = new PListArray();
        // An empty <array/> yields its end tag at once and gives an empty array.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            array.add(readValue(parser));
        }
        parser.require(XmlPullParser.END_TAG, null, "array");
        return array;
    }

    private static Long parseInteger(String text) throws PListException {
        try {
            // Accepts signed decimals only: "-7" gives -7, while "4.0" or a number beyond the long
            // range throws NumberFormatException.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            throw new PListException("invalid integer: " + text);
        }
    }

    private static Double parseReal(String text) throws PListException {
        try {
            // Double.valueOf also takes exponent forms, so "1e3" gives 1000.0.
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw new PListException("invalid real: " + text);
        }
    }
}
