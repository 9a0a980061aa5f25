package com.garlavo.android.theme.parser;

import android.util.Xml;

import com.garlavo.android.theme.skin.bean.Selector;
import com.garlavo.android.theme.skin.bean.StateListItem;
import com.garlavo.android.theme.skin.bean.StatesParam;
import com.garlavo.android.theme.util.ThemeLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads skin XML files. Attribute names are matched as written, prefix included
 * ("android:color").
 */
public class XmlParser {

    private static final String S_TAG = "XmlParser";
    private static final String S_STATE_HEADER = "state_";

    /**
     * The element and attribute a selector is read from: each such element gives one item, the
     * attribute's value being its drawable name (or color) and its state_* attributes its states.
     */
    public static class XmlParserBuilder {
        private final String mElement;
        private final String mAttr;

        public XmlParserBuilder(String element, String attr) {
            mElement = element;
            mAttr = attr;
        }
    }

    /**
     * Puts, for every element named element, the value of its attribute attr mapped to its text:
     * &lt;color name="title"&gt;#FF0000&lt;/color&gt; gives title -&gt; #FF0000. A file that cannot
     * be read or parsed adds what was read before the fault.
     */
    public static void parser(File file, String element, String attr, Map<String, String> out) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = newParser(in);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && element.equals(parser.getName())) {
                    String key = parser.getAttributeValue(null, attr);
                    String text = parser.nextText();
                    if (key != null && text != null) {
                        out.put(key, text.trim());
                    }
                }
            }
        } catch (XmlPullParserException e) {
            ThemeLog.i(S_TAG, "parser:" + file + " " + e);
        } catch (IOException e) {
            ThemeLog.i(S_TAG, "parser:" + file + " " + e);
        } finally {
            close(in);
        }
    }

    /**
     * The selector in file; its items are empty when the file cannot be read or parsed.
     */
    public static Selector parser(File file, XmlParserBuilder builder) {
        List<StateListItem> items = new ArrayList<StateListItem>();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = newParser(in);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && builder.mElement.equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, builder.mAttr);
                    if (value == null) {
                        continue;
                    }
                    List<StatesParam> states = new ArrayList<StatesParam>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        name = name.substring(name.indexOf(':') + 1);
                        if (name.startsWith(S_STATE_HEADER)) {
                            states.add(new StatesParam(name, parser.getAttributeValue(i)));
                        }
                    }
                    items.add(new StateListItem(value, states.toArray(new StatesParam[states.size()])));
                }
            }
        } catch (XmlPullParserException e) {
            ThemeLog.i(S_TAG, "parser:" + file + " " + e);
            items.clear();
        } catch (IOException e) {
            ThemeLog.i(S_TAG, "parser:" + file + " " + e);
            items.clear();
        } finally {
            close(in);
        }
        return new Selector(items.toArray(new StateListItem[items.size()]));
    }

    private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Without namespace processing attribute names keep their prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        return parser;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                ThemeLog.i(S_TAG, "close:" + e);
            }
        }
    }
}
