/*
 * Brings up the SDK's modules in dependency order. Each initModules call stores the context in
 * AppContext and hands every module to initModule. On the first run that passes the SDK version
 * check, initModule does one-time global setup under a class lock: persistence, authentication
 * with the ads key, critical error reporting and the logging switch. Each module's own start-up
 * then runs on a background thread, where starting one module calls initModule for the modules it
 * needs. A module is marked active only when its start-up finishes, and failures are sent to
 * CriticalErrorManager.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.os.Build;

import com.nornera.android.ads.FirstOpeningTracker;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.AdsCore.AdsModules;
import com.nornera.android.ads.private_.AdTracker;
import com.nornera.android.ads.private_.AdsConfigManager;
import com.nornera.android.ads.private_.AdsInitializer;
import com.nornera.android.ads.private_.NotificationSchedulingManager;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.ads.util.AdFlags;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.serialization.json.PersistentJsonableManager;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoPrivate;

import java.util.Locale;

public class ModuleInitializer
{

    private static final String logTag = Logger.makeTag(ModuleInitializer.class);

    @AccessedByTests
    private static boolean initialized = false;

    /**
     * Uses the NorneRaOptions singleton for the context, while the overload below takes options
     * from the caller. Both set AppContext first because the setup and background work read the
     * context from there.
     */
    public static void initModules(Context context, Module... modules)
    {
        AppContext.set(context);

        for (Module module : modules)
        {
            initModule(context, NorneRaOptions.getInstance(context), module);
        }
    }

    public static void initModules(Context context, NorneRaOptions options, Module... modules)
    {
        AppContext.set(context);

        for (Module module : modules)
        {
            initModule(context, options, module);
        }
    }

    private static void initModule(final Context context, final NorneRaOptions options, final Module module)
    {
        // Only valid, inactive modules that need initialization go further. A module becomes
        // active only inside its background task, so until then repeated calls can schedule it
        // again.
        if (module.isValid() && !module.isActive() && module.requiresInitialization())
        {
            try
            {

                // The one-time setup takes its options from whichever call reaches it first;
                // options from later calls only reach the background work below.
                if (!initialized)
                {
                    synchronized (ModuleInitializer.class)
                    {
                        if (!initialized)
                        {
                            // On a too-old SDK this module is invalidated and initialized stays
                            // unset, so each later call checks again and invalidates its own
                            // module.
                            if (!Validator.isValidSDKVersion())
                            {
                                module.setInvalid();
                                DevLogger.w(String.format(Locale.US,
                                        "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
                                                Build.VERSION_CODES.ICE_CREAM_SANDWICH, Build.VERSION.SDK_INT));
                                return;
                            }

                            PersistentJsonableManager.init(context, 30102);
                            // Must come before addCriticalParams, which reads the client id from
                            // the AuthenticationHolder built here with the ads key.
                            AuthenticationHolder.initAuthentication(context, options.getAdsKey());
                            CriticalErrorManager.init(AppContext.get(), AdsConfigManager.getCriticalErrorConfig(AppContext.get()));

                            // Runs after CriticalErrorManager.init and initAuthentication, so the
                            // extra params it adds to error reports carry the key-based client id.
                            addCriticalParams(context);

                            AdsInitializer.init(context);

                            Validator.libraryDependencies();

                            Environment.setDeveloperDebugEnabled(options.isLogEnabled());

                            DevLogger.i(context, "NorneRa Ads 3.1.2 is running");

                            // Missing credentials invalidate the SDK module but still mark setup
                            // as done, so the setup is not retried, and the current module is
                            // still scheduled below. The ads modules' isValid also requires a
                            // valid SDK module.
                            if (!AdsInitializer.hasCredentials(AppContext.get()))
                            {
                                if (module.equals(AdsModules.ads))
                                    DevLogger.e("Error: Ad init without id or secret.  You must call NorneRa.init with your credentials before trying to show Ads");
                                else
                                    DevLogger.e("Error: NorneRa.init called without any id or secret");

                                AdsModules.sdkModule.setInvalid();
                            }

                            initialized = true;
                        }
                    }
                }

                // Module start-up runs off the caller's thread. Since a module may be scheduled
                // more than once, the lock on the module and the repeated isActive check let only
                // one task do the work while it is still inactive.
                ThreadPool.executeInBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            synchronized (module)
                            {
                                if (!module.isActive() && module.requiresInitialization())
                                {
                                    // Starting the SDK module cascades: error upload, storage and
                                    // configurable models come first, then location if available.
                                    // Ads and analytics follow only when the authentication id
                                    // passes the client id check.
                                    if (AdsModules.sdkModule.equals(module))
                                    {
                                        // Each nested initModule call goes through the same checks
                                        // and schedules its own background task rather than
                                        // running inline.
                                        initModule(AppContext.get(), options, Environment.CoreModulesManager.ERROR_UPLOAD);
                                        initModule(AppContext.get(), options, Environment.CoreModulesManager.STORAGE);
                                        initModule(AppContext.get(), options, AdsModules.configurableModels);

                                        if (AdFlags.isLocationAvailable())
                                        {
                                            InLocoPrivate.initConfigurableModels(AppContext.get());
                                            InLocoPrivate.initLocation(AppContext.get());
                                        }

                                        if (Validator.clientId(AuthenticationHolder.getAuthenticationId(AppContext.get())))
                                        {
                                            initModule(AppContext.get(), options, AdsModules.ads);
                                            initModule(AppContext.get(), options, AdsModules.adsAnalytics);

                                            if (AdFlags.isLocationAvailable())
                                            {
                                                InLocoPrivate.initGeofencing(AppContext.get());

                                                if (NotificationAdManager.isNotificationsEnabled(AppContext.get()))
                                                {
                                                    final NotificationAdManager notificationAdManager = NotificationAdManager.getInstance(AppContext.get());
                                                    InLocoPrivate.Geofencing.registerListener(AppContext.get(),
                                                            NotificationAdManager.GeofenceEventListener.class,
                                                            notificationAdManager.getGeofenceCategory());
                                                }

                                                if (AdFlags.isNotificationSchedulingEnabled(AppContext.get()))
                                                {
                                                    final NotificationSchedulingManager notificationsSchedulingMgr = NotificationSchedulingManager.getInstance(AppContext.get());
                                                    InLocoPrivate.Geofencing.registerListener(AppContext.get(),
                                                            NotificationSchedulingManager.GeofenceEventListener.class,
                                                            notificationsSchedulingMgr.getGeofenceCategory());
                                                }
                                            }
                                        }

                                        if (AdFlags.isLocationAvailable())
                                        {
                                            InLocoPrivate.requestLocalizationRefresh(AppContext.get());
                                        }
                                    }
                                    else if (AdsModules.ads.equals(module))
                                    {
                                        // The hint with this device's development id is logged
                                        // only outside the development environment.
                                        if (!options.isDevelopmentEnvironment())
                                        {
                                            DevLogger.i(String.format(
                                                    "To get test ads on this device, call " +
                                                            "norneRaOptions.setDevelopmentDevices(\"%s\");",
                                                    Device.getDevelopmentDeviceId(AppContext.get())));
                                        }

                                        // Ads pulls in analytics, and analytics pulls in
                                        // configurable models, so initializing ads alone brings up
                                        // all three.
                                        initModule(AppContext.get(), options, AdsModules.adsAnalytics);

                                        FirstOpeningTracker.track(AppContext.get());
                                    }
                                    else if (AdsModules.adsAnalytics.equals(module))
                                    {
                                        initModule(AppContext.get(), options, AdsModules.configurableModels);

                                        AdTracker.start(AppContext.get());
                                    }
                                    else if (AdsModules.configurableModels.equals(module))
                                    {
                                        AdsConfigManager.update(AppContext.get(), null);
                                    }
                                    else if (AdsModules.errorUploadModule.equals(module))
                                    {
                                        CriticalErrorManager.start(AppContext.get());
                                    }

                                    // Reached only if the branch above finished without throwing.
                                    // A failure leaves the module inactive, so a later initModule
                                    // call can schedule it again.
                                    module.setActive();
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                            // Background failures are reported against the core SDK module rather
                            // than the module being started.
                            CriticalErrorManager.notifyError(logTag, e, Environment.CoreModulesManager.SDK, true);
                        }
                    }
                });
            }
            catch (Throwable e)
            {
                // Covers the synchronous setup and the scheduling step; a failure here neither
                // activates nor schedules the module.
                CriticalErrorManager.notifyError(logTag, e, Environment.CoreModulesManager.SDK, true);
            }
        }
    }

    private static void addCriticalParams(Context context)
    {
        // Both ids get the same client id, or an empty string when there is none. The dev flag
        // comes from the NorneRaOptions singleton, not from the options passed to initModules.
        CriticalErrorManager.addExtraParam(context, "app_id", AuthenticationHolder.getClientIdOrEmpty(AppContext.get()));
        CriticalErrorManager.addExtraParam(context, "ads_app_id", AuthenticationHolder.getClientIdOrEmpty(AppContext.get()));
        CriticalErrorManager.addExtraParam(context, "dev", NorneRaOptions.getInstance(context).isDevelopmentEnvironment());
    }

}
