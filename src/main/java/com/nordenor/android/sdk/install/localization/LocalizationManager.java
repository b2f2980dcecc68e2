/*
 * Keeps a key-to-text map for the current locale, filled by LocalizationParser when an instance is
 * built, and getString reads keys from it. The map is static, so each new instance replaces the
 * map that every instance reads.
 */
package com.nordenor.android.sdk.install.localization;

import com.nordenor.android.sdk.util.AdClientLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads localization files
 *
 */
public class LocalizationManager {

    private static String defaultName = "default";
    private static Map<String, String> localizedStrings = new HashMap<>();

    public LocalizationManager() {
        try {
            // If loading throws, the map is left as it was: empty if no load has ever succeeded,
            // or the last map that did load.
            localizedStrings = new LocalizationParser().load();
        } catch (IOException e) {
            AdClientLog.e(getClass().getSimpleName(), e.getMessage(), e);
        } catch (XmlPullParserException e) {
            AdClientLog.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public String getString(String key) {
        // Returns null for a key the loaded file does not define.
        return localizedStrings.get(key);
    }
}
