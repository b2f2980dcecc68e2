/*
 * Checks that LocalizationManager reads strings for the current default locale. Under German,
 * "install" gives the German text and "skipped" gives null. Under an unknown locale, "install"
 * gives the default text. The process-wide default locale is saved and restored around each test.
 */
package com.nordenor.android.sdk.install.localization;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Strings come from the file of the device's locale, else from default.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizationManagerTest {

    /**
     * Captured when the test instance is built, before the test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void readsTheLocaleFileThenFallsBackToDefault() {
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Installieren", new LocalizationManager().getString("install"));
        assertNull(new LocalizationManager().getString("skipped"));

        // A made-up locale, which the test expects to fall back to the default strings.
        Locale.setDefault(new Locale("xx", "YY"));
        assertEquals("Install", new LocalizationManager().getString("install"));
    }
}
