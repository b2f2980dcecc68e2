/*
 * Sends system and SDK broadcasts to the app and checks which modules become active and which
 * actions reach the service, using the service starts that Robolectric records. Each recorded
 * start can be read only once, so the sent helper drains them all into a list that keeps growing
 * and then checks that list. The second test checks that nothing reaches the service while
 * tracking is disabled.
 */
package com.nornera.android.location;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nornera.android.location.private_.ModuleState;
import com.nornera.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receiver starts the module a broadcast belongs to and passes the broadcast on to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps every action drained so far, so a later call to sent still finds actions that an
     * earlier call consumed.
     */
    private final List<String> sentToService = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        server = LocationTestSupport.freshSdk();
        // A location key is set so that the modules have credentials and can become active.
        InLocoOptions.getInstance(app).setLocationKey("client-1:secret");
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private boolean sent(String action)
    {
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService())
        {
            sentToService.add(next.getAction());
        }
        return sentToService.contains(action);
    }

    @Test
    public void broadcastsReachTheirModule()
    {
        // Boot completion activates geofencing and also sends the categories action, but leaves
        // the location module inactive.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> sent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(ModuleState.ModuleType.GEOFENCING.isActive());
        assertTrue(sent("com.nornera.android.SetCategories"));
        assertFalse(ModuleState.ModuleType.LOCATION.isActive());

        // Connecting power is what activates the location module here.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        await(() -> sent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(ModuleState.ModuleType.LOCATION.isActive());
        assertTrue(sent("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B"));

        // The location module's sampling alarm, sent to the receiver as its alarm does.
        app.sendBroadcast(new Intent("com.nornera.android.TZFJN0TP8SSVZ739B3I5").setClass(app, LocationReceiver.class));
        await(() -> sent("com.nornera.android.TZFJN0TP8SSVZ739B3I5"));

        // A proximity alert passes only when the device leaves.
        app.sendBroadcast(new Intent("com.nornera.android.QM7IBLWF3JWKRO7PWOZB").setClass(app, LocationReceiver.class)
            .putExtra("entering", true));
        // Sent after the proximity alert, this broadcast marks that the alert has been handled.
        // Once its action shows up, the alert's absence can be asserted.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        await(() -> sent(Intent.ACTION_BATTERY_LOW));
        assertFalse(sent("com.nornera.android.QM7IBLWF3JWKRO7PWOZB"));
    }

    @Test
    public void nothingPassesWhileTrackingIsOff() throws InterruptedException
    {
        InLocoOptions.getInstance(app).setLocationTrackingEnabled(false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // await cannot be used for a condition that must stay false, so a fixed sleep gives
        // background threads time to act.
        Thread.sleep(300);
        // Both calls drain the recorded starts; the list check that follows confirms that no
        // action at all was recorded.
        assertFalse(sent(Intent.ACTION_BOOT_COMPLETED) || sent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(sentToService.isEmpty());
    }
}
