/*
 * Reads a string table from an XML resource named after the device's default locale and returns it
 * as a name-to-text map. load takes the locale, openLocaleStream finds the resource and falls back
 * to default.xml, and parseStrings walks the root element. Inside the root, each string element's
 * name attribute becomes a key and its text becomes the value, while any other element is skipped
 * along with its children.
 */
package com.nordenor.android.sdk.install.localization;

import android.util.Xml;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Responsible for parsing localization files.
 *
 */
public class LocalizationParser {

    public static final String TAG = LocalizationParser.class.getSimpleName();
    /**
     * Passing a null namespace to require and getAttributeValue matches elements and attributes
     * that have no namespace, which fits namespace processing being switched off.
     */
    private static final String xmlNamespace = null;

    public Map<String,String> load() throws IOException, XmlPullParserException {
        return loadLocale(getLocale());
    }

    private Map<String,String> loadLocale(String locale) throws XmlPullParserException, IOException {
        InputStream in = openLocaleStream(locale);
        // Null here means neither the locale file nor default.xml could be opened.
        if (in == null) {
            throw new IOException("No resource for locale");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, "utf-8");
            // Moves the parser to the first start tag, so parseStrings begins on the root element;
            // text or whitespace before it would throw.
            parser.nextTag();
            return parseStrings(parser);
        } finally {
            if (in != null) {
                // The stream is closed whether parsing returns or throws.
                in.close();
            }
        }
    }

    /**
     * Locale.toString gives a value such as "en_US", so the lookup is for "en_US.xml", resolved
     * relative to this class's package.
     */
    private String getLocale() {
        return Locale.getDefault().toString();
    }

    // Falls back to default.xml when no resource exists for the locale
    private InputStream openLocaleStream(String filePath) {
        InputStream in = null;
        try {
            in = Util.checkNotNull(getClass().getResourceAsStream(filePath + ".xml"), "Cannot find resource %s", filePath);
        } catch (Throwable e) {
            try {
                AdClientLog.w(getClass().getSimpleName(), e.getMessage(), e);
                in = Util.checkNotNull(getClass().getResourceAsStream("default.xml"), "Cannot find resource %s", "default");
            } catch (Throwable ex) {
                // If both lookups fail the error is only logged, and loadLocale turns the null
                // into an IOException.
                AdClientLog.w(getClass().getSimpleName(), ex.getMessage(), ex);
            }
        }
        return in;
    }

    private Map<String,String> parseStrings(XmlPullParser parser) throws IOException, XmlPullParserException {
        Map<String,String> localization = new HashMap<>();
        // Throws XmlPullParserException unless the current tag is a start tag named "resources".
        parser.require(XmlPullParser.START_TAG, xmlNamespace, "resources");
        // The loop ends at the root's end tag, because readText and skipElement each consume their
        // element through its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("string")) {
                String key = parser.getAttributeValue(xmlNamespace, "name");
                String value = readText(parser);
                // If a name appears twice, the later value replaces the earlier one; a missing
                // name attribute stores the value under a null key.
                localization.put(key, value);
            } else {
                skipElement(parser);
            }
        }
        return localization;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For <string name="a">Hi</string>, next gives TEXT, the text is "Hi", and nextTag moves
        // onto </string>. For an empty <string name="a"/>, next is already the end tag, and the
        // result stays "".
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements from this start tag. For <a><b/></a>: b's start makes 2, b's
        // end makes 1, and a's end makes 0, which stops the loop on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
