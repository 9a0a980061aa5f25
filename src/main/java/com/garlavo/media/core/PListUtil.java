/*
 * Turns property-list text into the com.longevitysoft plist model. filterPListData trims frame
 * text down to the span from the XML declaration, or the bare plist tag, through the last closing
 * tag. parse reads text with the com.dd.plist parser and rebuilds dictionaries, arrays and strings
 * recursively through convert. Both methods signal failure by returning null rather than throwing.
 */
package com.garlavo.media.core;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Reads the XML property lists carried in the stream's ID3 frames.
 */
public class PListUtil {

    private static final String PLIST_START = "<?xml";
    private static final String PLIST_START_TAG = "<plist";
    private static final String PLIST_END = "</plist>";

    /**
     * Cuts the property list out of the surrounding frame text. Returns null when the text holds
     * none.
     */
    public static String filterPListData(String data) {
        if (data == null) {
            return null;
        }
        // Prefers the XML declaration so it stays in the result, and falls back to the opening tag
        // when there is no declaration.
        int start = data.indexOf(PLIST_START);
        if (start < 0) {
            start = data.indexOf(PLIST_START_TAG);
        }
        // lastIndexOf reaches the final closing tag, so for "ab<plist>x</plist>z" the start is 2
        // and the result is "<plist>x</plist>".
        final int end = data.lastIndexOf(PLIST_END);
        // end < start also rejects text whose only closing tag comes before the opening one.
        if (start < 0 || end < start) {
            return null;
        }
        return data.substring(start, end + PLIST_END.length());
    }

    /**
     * Returns null when the text is not a property list. Dictionaries, arrays and strings are
     * kept; values of other types are left out.
     */
    public static PListData parse(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            // Encodes as UTF-8 explicitly so the bytes don't depend on the platform default
            // charset.
            NSObject root = PropertyListParser.parse(xml.getBytes(Charset.forName("UTF-8")));
            PListObject element = convert(root);
            return element != null ? new PListData(new PList(element)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works depth-first. Values that convert to null, such as numbers, are skipped rather than
     * stored, so a dictionary or array may come back empty but never holds null.
     */
    private static PListObject convert(NSObject object) {
        if (object instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                PListObject value = convert(entry.getValue());
                if (value != null) {
                    dict.putConfig(entry.getKey(), value);
                }
            }
            return dict;
        } else if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) object).getArray()) {
                PListObject value = convert(item);
                if (value != null) {
                    array.add(value);
                }
            }
            return array;
        } else if (object instanceof NSString) {
            // Fully qualified because the plist String type would clash with java.lang.String.
            return new com.longevitysoft.android.xml.plist.domain.String(((NSString) object).getContent());
        }
        return null;
    }
}
