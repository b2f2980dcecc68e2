package com.nordenor.android.sdk.type;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A network's dex is queried by its file name in the app's dex folder, and its class check
 * fails on the first class no loader holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkTypeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void install(String name, byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(context.getDir("dex", Context.MODE_PRIVATE), name))) {
            out.write(content);
        }
    }

    @Test
    public void dexIsInstalledWhenStoredAndLoadableWhenItIsADex() throws IOException {
        assertFalse(AdNetworkType.IN_MOBI_V3.isDexInstalled(context));
        install("IM1.dex", "not a dex".getBytes("UTF-8"));
        assertTrue(AdNetworkType.IN_MOBI_V3.isDexInstalled(context));
        assertFalse(AdNetworkType.IN_MOBI_V3.isDexLoadable(context));

        install("FB11.dex", "dex\n035\0".getBytes("UTF-8"));
        assertTrue(AdNetworkType.FACEBOOK.isDexLoadable(context));
        assertFalse(AdNetworkType.FACEBOOK.isDexFetched());

        // Networks without a dex ask for a null name, which is never there.
        assertFalse(AdNetworkType.START_APP.isDexInstalled(context));
        assertFalse(AdNetworkType.AD_MOB.isDexLoadable(context));
        assertFalse(AdNetworkType.AD_MOB.isDexFetched());
    }

    @Test
    public void checkClassesFetchesTheDexAndFailsOnAClassNoLoaderHolds() throws Exception {
        AdNetworkType.AD_MOB.checkClasses(context);
        install("VN3.dex", "dex\n035\0".getBytes("UTF-8"));
        // The app bundles every class Vungle's check names; its dex loader is opened on the way.
        AdNetworkType.VUNGLE.checkClasses(context);
        assertTrue(AdNetworkType.VUNGLE.isDexFetched());
        try {
            AdNetworkType.MY_TARGET.checkClasses(context);
            fail("myTarget's CustomParams is in no loader");
        } catch (ClassNotFoundException expected) {
        }
    }
}
