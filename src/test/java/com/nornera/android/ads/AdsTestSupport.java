/*
 * Resets the ads SDK's static state by reflection so each test starts as if in a new process, then
 * starts the SDK with a fixed key. freshAds resets the location layer first through
 * LocationTestSupport.freshSdk and keeps the server it returns. It then marks six core and ads
 * modules valid but inactive and clears the static singletons and init flags, so the next init
 * runs from scratch. initWithKey must come after freshAds and blocks until both ads modules report
 * active.
 */
package com.nornera.android.ads;

import android.app.Application;

import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.ads.core.ModuleInitializer;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.ads.private_.AdTracker;
import com.nornera.android.ads.private_.AdsInitializer;
import com.nornera.android.ads.private_.RequestOverviewTracker;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.log.CriticalErrorManagerTest;
import com.nornera.android.location.LocationTestSupport;
import com.nornera.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Puts the ads SDK (and the location SDK under it) back to a fresh process for each test, pointed
 * at a stand-in server.
 */
public final class AdsTestSupport
{
    /**
     * The ads key that initWithKey sets on the options.
     */
    public static final String KEY = "client-1:secret-1";

    private AdsTestSupport()
    {
    }

    public static StandInServer freshAds() throws Exception
    {
        // The location SDK is reset before any ads state, and it supplies the server this method
        // returns and each test later stops.
        StandInServer server = LocationTestSupport.freshSdk();
        // Each module is left valid but not active, so the next init has to activate it again;
        // initWithKey waits on exactly that for ads and adsAnalytics.
        for (Module module : new Module[]{Environment.CoreModulesManager.SDK, Environment.CoreModulesManager.ERROR_UPLOAD,
            Environment.CoreModulesManager.STORAGE, AdsCore.AdsModules.ads, AdsCore.AdsModules.adsAnalytics,
            AdsCore.AdsModules.configurableModels})
        {
            set(Module.class, module, "valid", true);
            set(Module.class, module, "active", false);
        }
        set(ModuleInitializer.class, null, "initialized", false);
        set(AuthenticationHolder.class, null, "authenticationId", null);
        set(AdsRequestManager.class, null, "instance", null);
        set(AdTracker.class, null, "instance", null);
        set(RequestOverviewTracker.class, null, "instance", null);
        set(AdsInitializer.class, null, "initialized", false);
        set(NotificationAdManager.class, null, "instance", null);
        set(AdManager.class, null, "INSTANCE", null);
        CriticalErrorManagerTest.freshProcess();
        // Resets the options held for the application, which initWithKey then reads back through
        // getInstance and sets the key on.
        NorneRaOptions.reset(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Starts the SDK as an app does, with the test key, and waits until ads are active. */
    public static void initWithKey()
    {
        Application app = RuntimeEnvironment.getApplication();
        NorneRaOptions options = NorneRaOptions.getInstance(app);
        options.setAdsKey(KEY);
        NorneRa.init(app, options);
        // Activation can finish after init returns, so this polls until both ads modules are
        // active before any test loads an ad.
        LocationTestSupport.await(() -> AdsCore.AdsModules.ads.isActive() && AdsCore.AdsModules.adsAnalytics.isActive());
    }

    /**
     * Writes a possibly private field by reflection; target is null for static fields, and a
     * renamed field makes getDeclaredField throw NoSuchFieldException, which fails freshAds.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
