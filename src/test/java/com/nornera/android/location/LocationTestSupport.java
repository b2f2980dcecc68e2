/*
 * Resets the SDK's static state by reflection so each Robolectric test starts like a new process.
 * The four listed modules are marked valid and inactive, the initializer flag is cleared, the
 * singletons and the address cache are set to null, authentication is cleared and the options are
 * reset. It then starts a local server and points the server URL property at it. await polls a
 * condition while running the main looper, so that work posted by background threads can finish.
 */
package com.nornera.android.location;

import android.app.Application;
import android.os.Looper;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.location.geofencing.GeofenceAlarmScheduler;
import com.nornera.android.location.geofencing.GeofencingManager;
import com.nornera.android.location.private_.ModuleInitializer;
import com.nornera.android.location.private_.ModuleState;
import com.nornera.android.location.private_.TrackingSettings;
import com.nornera.android.location.private_.UsageReporter;
import com.nornera.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the location SDK back to a fresh process for each test, pointed at a stand-in server.
 */
public final class LocationTestSupport
{
    private LocationTestSupport()
    {
    }

    public static StandInServer freshSdk() throws Exception
    {
        for (Module module : new Module[]{ModuleState.ModuleType.ALL, ModuleState.ModuleType.LOCATION,
            ModuleState.ModuleType.GEOFENCING, ModuleState.ModuleType.CONFIGURABLE_MODELS})
        {
            set(Module.class, module, "valid", true);
            set(Module.class, module, "active", false);
        }
        set(ModuleInitializer.class, null, "initialized", false);
        set(LocationApi.class, null, "instance", null);
        set(LocationApi.class, null, "addressCache", null);
        set(UsageReporter.class, null, "instance", null);
        set(GeofencingManager.class, null, "instance", null);
        set(GeofenceAlarmScheduler.class, null, "instance", null);
        TrackingSettings.setAuthenticationId(null);
        Application app = RuntimeEnvironment.getApplication();
        InLocoOptions.reset(app);
        StandInServer server = StandInServer.start();
        // The SDK's requests follow this property; LocationApiTest changes the same property to
        // send requests elsewhere.
        System.setProperty(Environment.SERVER_URL_PROPERTY, server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds, while the SDK's threads work. */
    public static void await(BooleanSupplier condition)
    {
        // 800 polls with a 25 ms sleep allow about 20 seconds, plus looper time, before the final
        // assert fails.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(25);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * A null target sets a static field. The field must be declared on the owner class itself,
     * since getDeclaredField does not search superclasses.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
