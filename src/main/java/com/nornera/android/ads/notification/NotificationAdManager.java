/*
 * Shows location-triggered notification ads. setNotificationsEnabled toggles the feature: enabling
 * registers a geofence listener in the "push" category and stores the enabled flag in
 * NotificationPreferences. Geofence events reach the singleton through GeofenceEventListener. The
 * singleton broadcasts an inside or outside action, and on an enter, dwell or polling event for a
 * "push" micro geofence it requests an ad, guarded by an IntervalSynchronizer. A received ad is
 * loaded into a NotificationAdResponse. If the app has a receiver for the ready action, the
 * response is cached under its timestamp key for the app to fetch, show or remove; otherwise it is
 * posted at once.
 */
package com.nornera.android.ads.notification;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import com.nornera.android.ads.AdActions;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.core.AdRequestOperation;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.ModuleInitializer;
import com.nornera.android.ads.core.NotificationIntentFactory;
import com.nornera.android.ads.private_.AdRequestConfig;
import com.nornera.android.ads.private_.AdsInitializer;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.ads.private_.NotificationImpressionTracker;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.ads.util.AdFlags;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntervalSynchronizer;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoPrivate;
import com.nornera.android.location.geofencing.GeofencingEventsListener;
import com.nornera.android.location.geofencing.SimpleGeofence;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationAdManager
{

    private static final String TAG = Logger.makeTag(NotificationAdManager.class);

    /**
     * Single fixed id passed to NotificationManager.notify, so a newly shown ad replaces any
     * earlier one from this class still on screen.
     */
    private static final int NOTIFICATION_ID = 8233;

    private final Context context;

    /**
     * Gates ad requests: requestNotificationAd goes ahead only when tryLock succeeds, and the
     * request error path, the load callbacks and the request's own catch block call unlock. It is
     * not final because enabling swaps in a new instance.
     */
    private IntervalSynchronizer intervalSynchronizer;

    /**
     * Loaded responses waiting for the app, keyed by the decimal string of the millisecond
     * timestamp sent as NOTIFICATION_EXTRA_ID in the ready broadcast. The map is wrapped so each
     * get, put and remove is synchronized.
     */
    private final Map<String, NotificationAdResponse> notificationResponses;

    @AccessedByTests
    private static NotificationAdManager instance;

    @VisibleForTesting
    NotificationAdManager(Context context)
    {
        // Keeps the application context so the long-lived singleton never holds on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        // Built with 60000 ms; enabling notifications builds a fresh one with the same value.
        this.intervalSynchronizer = new IntervalSynchronizer(60000L);
        this.notificationResponses = Collections.synchronizedMap(new HashMap<String, NotificationAdResponse>());
    }

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls get a single
     * object. Later calls ignore their context argument.
     */
    public static synchronized NotificationAdManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotificationAdManager(context);
        }
        return instance;
    }

    /**
     * <p>
     * Disables or enables the ability of the SDK to show notifications to the
     * device owner.
     * </p>
     * <p>
     * This method will also set correctly internal structures to properly
     * enable the feature and ask for permissions (this may imply users interactions
     * for grant them). This method must be called at least once for enabling
     * the feature before using it.
     * </p>
     * <br>
     * <p>Once called, the operation will be deferred to a
     * worker thread to enable or disable the feature. The operation is
     * considered successfully done once the specified state is set.</p>
     * <p>
     * Check the log messages to know the error that is stopping you from
     * correctly enabling this feature.
     * </p>
     *
     * @param activity activity used to check and request the location permission
     * @param enabled  enable or disable push notifications
     */
    public static void setNotificationsEnabled(final Activity activity, final boolean enabled)
    {
        // Work runs on a ThreadPool worker, so this method returns before the state changes, and
        // any error is reported to CriticalErrorManager instead of being thrown to the caller.
        ThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Makes sure the SDK module is initialized before any preference is read or
                    // any check runs.
                    ModuleInitializer.initModules(activity.getApplicationContext(), AdsCore.AdsModules.sdkModule);
                    // Asking for the state already stored does nothing: no listener is registered
                    // or unregistered and no permission is requested.
                    boolean changed = NotificationPreferences.isNotificationsEnabled(activity) != enabled;

                    if (changed)
                    {

                        // Disabling skips canEnableNotifications by short-circuit, so it goes
                        // ahead even when those checks would fail; enabling needs all of them to
                        // pass.
                        if (!enabled || canEnableNotifications(activity))
                        {
                            final NotificationAdManager manager = getInstance(activity);

                            if (enabled)
                            {

                                // The enabled flag is written as true only inside this callback,
                                // so a denied permission or a missing location library leaves
                                // notifications off.
                                requestLocationPermission(activity, new PermissionsListener()
                                {

                                    @Override
                                    public void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissionResultHashMap)
                                    {

                                        if (permissionResultHashMap.get(Manifest.permission.ACCESS_FINE_LOCATION).isAuthorized())
                                        {

                                            if (!AdFlags.isLocationDependencyAvailable(activity))
                                            {
                                                DevLogger.w("Notifications could not be enabled. Did you add " +
                                                        "the 'com.google.android.gms:play-services-location' dependency?");
                                            }
                                            else
                                            {
                                                DevLogger.i("Enabling Notifications");
                                                // A fresh synchronizer discards any lock left from
                                                // earlier requests, so the first geofence event
                                                // after enabling can request an ad.
                                                manager.intervalSynchronizer = new IntervalSynchronizer(60000L);
                                                // Registers GeofenceEventListener by class for the
                                                // "push" category; its events then reach
                                                // handleGeofenceTransition on the singleton.
                                                InLocoPrivate.Geofencing.registerListener(activity, GeofenceEventListener.class, manager.getGeofenceCategory());
                                                NotificationPreferences.setNotificationsEnabled(activity, true);
                                            }

                                        }
                                        else
                                        {
                                            DevLogger.w("Notification error: Missing required permission " + Manifest.permission.ACCESS_FINE_LOCATION);
                                        }

                                    }

                                });

                            }
                            else
                            {
                                DevLogger.i("Disabling notifications");
                                InLocoPrivate.Geofencing.unregisterListener(activity, manager.getGeofenceCategory());
                                // For disabling this is the only write of the state; enabling
                                // stores true in the permission callback once its checks pass.
                                NotificationPreferences.setNotificationsEnabled(activity, false);
                            }

                        }
                    }
                }
                catch (Throwable e)
                {
                    CriticalErrorManager.notifyError(TAG, e, AdsCore.AdsModules.ads);
                }


            }
        });

    }

    /**
     * Method for handling permissions for the SDK. This method handles whether the user
     * desired to automatically ask for permissions as well handles the automatic requests
     * for permissions that the SDK does.
     */
    private static void requestLocationPermission(Activity activity, PermissionsListener permissionsListener)
    {

        // When the app opted in through saveConfiguration, the PermissionsManager may prompt the
        // user. Otherwise the current grant state is read and the listener is called with a result
        // map built here.
        boolean shouldAskForPermission = NotificationPreferences.isAskForPermissionEnabled(activity);
        PermissionsManager permissionsManager = PermissionsManager.getInstance();

        if (shouldAskForPermission)
        {

            permissionsManager.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    true,
                    permissionsListener);

        }
        else
        {
            HashMap<String, PermissionResult> permissionResultHashMap = new HashMap<>();
            boolean permissionGranted = permissionsManager.isPermissionEnabled(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            permissionResultHashMap.put(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionResult(permissionGranted, false));
            // In this branch the listener runs synchronously, before requestLocationPermission
            // returns.
            permissionsListener.onPermissionRequestCompleted(permissionResultHashMap);
        }

    }

    /**
     * Saves the given configuration as the current configuration for the
     * SDK. The information will be used for serving related notification Ads
     * when the SDK thinks that is appropriate to do so.
     *
     * @param context               context used to store the configuration
     * @param notificationAdRequest Holds the user Ad Unit Id which will be used for
     *                              identification purposes for all the ads requests
     *                              made via the SDK as well holds specific information
     *                              for how the SDK will notify about the notification
     *                              ad.
     */
    public static void saveConfiguration(Context context, NotificationAdRequest notificationAdRequest)
    {
        // These checks sit outside the try block, so whatever they do on null is not caught by it.
        Validator.notNull(context, "Context");
        Validator.notNull(notificationAdRequest, "Notification Ad Request");
        try
        {
            boolean ok = Validator.isValidSDKVersion();

            // On an unsupported SDK version nothing is stored and no error is reported.
            if (ok)
            {
                NotificationPreferences.setAdUnitId(context, notificationAdRequest.getAdUnitId());
                NotificationPreferences.setNotificationIconResourceId(context, notificationAdRequest.getNotificationIconResourceId());
                NotificationPreferences.setAskForPermissionEnabled(context, notificationAdRequest.isAskForPermissionEnabled());
            }
        }
        catch (Throwable e)
        {
            CriticalErrorManager.notifyError(TAG, e, AdsCore.AdsModules.ads, true);
        }


    }

    /**
     * Reads the stored flag; any failure while reading is reported and treated as disabled.
     */
    public static boolean isNotificationsEnabled(Context context)
    {
        boolean enabled = false;
        try
        {
            enabled = NotificationPreferences.isNotificationsEnabled(context);
        }
        catch (Throwable e)
        {
            CriticalErrorManager.notifyError(TAG, e, AdsCore.AdsModules.ads, true);
        }
        return enabled;
    }

    public static void onNotificationClicked(Context context, Intent intent)
    {
        DevLogger.i("Notification clicked");

        try
        {
            // The ad arrives as a Serializable extra under this key. If the extra is absent, the
            // getDefaultClickUrl call throws, and the error is reported instead of opening
            // anything.
            NotificationAd notificationAd = (NotificationAd) intent.getSerializableExtra("com.android.nornera.ads.notification_click_extra");

            AdActivity.startActivityToManageAdClick(
                    context,
                    notificationAd,
                    AdClickTarget.fromAdOrDefault(notificationAd, notificationAd.getDefaultClickUrl()));
        }
        catch (Throwable e)
        {
            CriticalErrorManager.notifyError(TAG, e, AdsCore.AdsModules.ads, true);
        }
    }

    /**
     * Reached through GeofenceEventListener for each geofencing event delivered to it; does
     * nothing while notifications are disabled.
     */
    private void handleGeofenceTransition(int transition, Collection<SimpleGeofence> triggeringGeofences)
    {

        try
        {
            boolean enabled;

            enabled = isNotificationsEnabled(context);

            if (enabled)
            {
                // An enter, dwell or polling transition counts as inside; any other is outside.
                // Example: a transition containing none of the three gives ACTION_OUTSIDE and
                // skips the ad request below.
                String action = !InLocoPrivate.Geofencing.containsEnterTransition(transition)
                        && !InLocoPrivate.Geofencing.containsDwellTransition(transition)
                        && !InLocoPrivate.Geofencing.containsPollingTransition(transition)
                        ? AdActions.ACTION_OUTSIDE
                        : AdActions.ACTION_INSIDE;
                if (InLocoPrivate.Geofencing.containsEnterTransition(transition)
                        || InLocoPrivate.Geofencing.containsDwellTransition(transition)
                        || InLocoPrivate.Geofencing.containsPollingTransition(transition))
                {
                    // Request at most one ad per event, for the first notification geofence found
                    for (SimpleGeofence sg : triggeringGeofences)
                    {
                        // Only micro geofences in the "push" category trigger a request.
                        if (sg.type == SimpleGeofence.TYPE_MICRO && sg.category.equals("push"))
                        {
                            // The loop breaks after the first match, so at most one request is
                            // made per event, however many "push" micro geofences triggered.
                            requestNotificationAd();
                            break;
                        }
                    }
                }
                // The inside/outside broadcast goes out on every event while enabled, whether or
                // not an ad was requested, and is limited to this app's package.
                Intent broadcastIntent = new Intent(action);
                broadcastIntent.setPackage(context.getPackageName());
                context.sendBroadcast(broadcastIntent);
            }
        }
        catch (Throwable e)
        {
            CriticalErrorManager.notifyError(TAG, e, AdsCore.AdsModules.ads, true);
        }
    }

    /**
     * Used both to register and to unregister the listener; it matches the literal that
     * handleGeofenceTransition checks on each geofence.
     */
    public String getGeofenceCategory()
    {
        return "push";
    }

    @VisibleForTesting
    void requestNotificationAd()
    {

        try
        {
            // If the lock is not obtained, the event is dropped rather than queued.
            if (intervalSynchronizer.tryLock())
            {
                AdRequest request = new AdRequest();
                request.setUserProfile(UserProfile.getSavedProfile(context));
                request.setAdUnitId(NotificationPreferences.getAdUnitId(context));

                DevLogger.i("Requesting Notification. " + request);

                AdRequestOperation<NotificationAd, Void> adRequestOperation = createAdRequestCallback(
                        new AdRequestConfig(AdType.NOTIFICATION, request, 25));

                // From here the operation's callbacks own the lock and release it on error or
                // after loading.
                AdManager.startOperation(adRequestOperation);
            }
        }
        catch (Throwable e)
        {
            CriticalErrorManager.notifyError(TAG, e, AdsCore.AdsModules.ads, true);
            // Releases the lock when building or starting the request throws, so later events can
            // try again.
            this.intervalSynchronizer.unlock();
        }

    }


    @VisibleForTesting
    protected AdRequestOperation<NotificationAd, Void> createAdRequestCallback(AdRequestConfig adRequestConfig)
    {
        return new AdRequestOperation<NotificationAd, Void>(context, adRequestConfig)
        {
            @Override
            public void onSuccess(NotificationAd notificationAd)
            {
                DevLogger.i("NotificationAd received");

                // An ad with no title, no valid URL and no resolvable deep link goes to onError,
                // which also releases the lock.
                if (hasDisplayableContent(notificationAd))
                {
                    NotificationAdLoader.LoadCallback callback = createLoadCallback();
                    NotificationAdLoader loader = new NotificationAdLoader(callback);
                    // The lock stays held until the load callback's onLoaded or onFailed runs.
                    loader.load(NotificationAdManager.this.context, notificationAd);
                }
                else
                {
                    onError(AdError.INVALID_REQUEST);
                }
            }

            @Override
            public void onError(AdError error)
            {
                DevLogger.w("Notification request has failed with error: " + error);
                NotificationAdManager.this.intervalSynchronizer.unlock();
            }

            private boolean hasDisplayableContent(NotificationAd notificationAd)
            {
                boolean hasDisplayableContent = false;
                final boolean listenerForDeepLink = Device.canHandleIntentForUri(NotificationAdManager.this.context, notificationAd.getDeeplink());
                final boolean hasTitle = !Validator.isNullOrEmpty(notificationAd.getTitle());
                final boolean validUrl = URLUtil.isValidUrl(notificationAd.getUrl());

                // Any one of the three is enough. Example: an ad with an empty title and an
                // invalid URL is still accepted if some installed activity handles its deep link.
                if (hasTitle || validUrl || listenerForDeepLink)
                {
                    hasDisplayableContent = true;
                }
                else if (notificationAd.getDeeplink() != null)
                {
                    DevLogger.w("No listener for the url " + notificationAd.getDeeplink());
                }
                else
                {
                    DevLogger.w("The notification does not have any displayable content");
                }

                return hasDisplayableContent;
            }
        };
    }

    NotificationAdLoader.LoadCallback createLoadCallback()
    {
        return new NotificationAdLoader.LoadCallback()
        {
            @Override
            public void onLoaded(NotificationAdResponse response)
            {

                try
                {
                    // The same timestamp is saved as the last received time and used as the cache
                    // key and the broadcast extra. The app can pass that extra back to
                    // getResponse, showResponse or removeResponse.
                    long currentTime = System.currentTimeMillis();

                    NotificationPreferences.setLastReceivedTimestamp(context, currentTime);

                    Intent readyIntent = new Intent(AdActions.ACTION_NOTIFICATION_READY);
                    readyIntent.putExtra(AdActions.NOTIFICATION_EXTRA_ID, Long.toString(currentTime));
                    readyIntent.setPackage(context.getPackageName());

                    // Let the app handle the notification if it listens for it, otherwise show it directly
                    if (hasBroadcastReceivers(context, readyIntent))
                    {
                        cacheResponseAndBroadcast(currentTime, response, readyIntent);
                    }
                    else
                    {
                        // With no receiver in this app, the notification is posted immediately and
                        // nothing is cached.
                        showNotification(response);
                    }

                }
                catch (Throwable e)
                {
                    CriticalErrorManager.notifyError(TAG, e, AdsCore.AdsModules.ads, true);
                }

                // Unlocks after the try block, so an error while handling the response still frees
                // the synchronizer.
                intervalSynchronizer.unlock();

            }

            @Override
            public void onFailed(NorneRaException e)
            {
                DevLogger.w("Notification request has failed", e);
                intervalSynchronizer.unlock();
            }
        };
    }

    @VisibleForTesting
    protected void cacheResponseAndBroadcast(long currentTime, NotificationAdResponse response, Intent readyIntent)
    {
        // Cached before broadcasting, so a receiver that looks up the id can already find it.
        notificationResponses.put(Long.toString(currentTime), response);
        context.sendBroadcast(readyIntent);
    }

    @VisibleForTesting
    protected boolean hasBroadcastReceivers(Context context, Intent readyIntent)
    {
        // Because the intent has its package set, the query only counts this app's receivers.
        return !context.getPackageManager().queryBroadcastReceivers(readyIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    @Nullable
    public NotificationAdResponse getResponse(String bundleId)
    {
        // Returns null for an unknown, already shown or removed id; a found entry stays cached.
        return notificationResponses.get(bundleId);
    }

    public void showResponse(String bundleId)
    {
        // Removed before showing, so each cached response is shown at most once through this
        // method; an unknown id does nothing.
        NotificationAdResponse response = notificationResponses.remove(bundleId);
        if (response != null)
        {
            showNotification(response);
        }
    }

    public boolean removeResponse(String bundleId)
    {
        // True only if the id was still cached.
        return notificationResponses.remove(bundleId) != null;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected void showNotification(NotificationAdResponse response)
    {
        // Checked again here because a cached response can be shown after notifications were
        // disabled.
        boolean enabled = NotificationPreferences.isNotificationsEnabled(context);
        if (enabled)
        {
            PendingIntent pendingIntent = NotificationIntentFactory.createClickIntent(context, response.getNotificationAd());

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(response.getTitle());
            // Uses the resource saved by saveConfiguration, or the system default app icon if none
            // was saved.
            builder.setSmallIcon(NotificationPreferences.getNotificationIconResourceId(context));
            builder.setContentText(response.getDescription());

            if (response.getIcon() != null)
            {
                builder.setLargeIcon(response.getIcon());
            }

            if (response.getImage() != null)
            {
                // A style built with the builder attaches itself to it, so build picks it up.
                // Image ads expand to the picture with the description as summary text; other ads
                // expand the description as big text.
                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle(builder);
                bigPicStyle.bigPicture(response.getImage());
                bigPicStyle.setSummaryText(response.getDescription());
            }
            else
            {
                new NotificationCompat.BigTextStyle(builder).bigText(response.getDescription());
            }

            Notification notification = builder.build();

            // Sound and vibration are OR-ed into defaults after build. Vibration also needs the
            // app to hold the vibrate permission.
            if (response.getNotificationAd().isSoundEnabled())
            {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (response.getNotificationAd().isVibrationEnabled() && AdsInitializer.hasVibratePermission(context))
            {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(NOTIFICATION_ID, notification);

            // Track the impression of the shown notification
            new NotificationImpressionTracker(response.getNotificationAd()).track(context);
        }

    }

    /**
     * Checks run in order and only the first failing one is logged. When every earlier check
     * passes but ads are disabled, the result is false with no log.
     */
    private static boolean canEnableNotifications(Context context)
    {
        boolean canEnable = false;

        if (!Validator.isValidSDKVersion())
        {
            DevLogger.w("Notifications could not be toggled: " + AdError.INVALID_SDK_VERSION);
        }
        else if (!AdsInitializer.isRegistered(context))
        {
            DevLogger.w("Notifications could not be enabled. You must register your application " +
                    "for ads before using this service");
        }
        else if (!AdsCore.AdsModules.ads.isValid())
        {
            DevLogger.w("Notifications could not be enabled: Invalid application state. Check your log for more " +
                    "details");
        }
        else if (!InLoco.isLocationTrackingEnabled(context))
        {
            DevLogger.w("Notifications could not be enabled. You must enable background location tracking " +
                    "before using this service");
        }
        else if (AdsInitializer.isAdsEnabled(context))
        {
            canEnable = true;
        }

        return canEnable;
    }

    /**
     * Registered by class in setNotificationsEnabled. It forwards each event to the singleton,
     * creating the singleton if needed.
     */
    public static class GeofenceEventListener implements GeofencingEventsListener
    {

        @Override
        public void onGeofenceEvent(Context context, int transition, Collection<SimpleGeofence> triggeringGeofences)
        {
            NotificationAdManager.getInstance(context).handleGeofenceTransition(transition, triggeringGeofences);
        }

    }

}
