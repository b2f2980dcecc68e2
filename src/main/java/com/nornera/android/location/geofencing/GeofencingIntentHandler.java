package com.nornera.android.location.geofencing;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.nornera.android.location.NorneRaService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The intents between the two halves of geofencing: the app side's category changes and the
 * receiver's broadcasts go to the {@link NorneRaService}, where the geofencing component hears
 * them; the component's geofence events come back to the app side as local broadcasts.
 */
public final class GeofencingIntentHandler
{
    private static final String EXTRA_CATEGORIES = "com.nornera.android.geofencing.CATEGORIES";
    private static final String EXTRA_CATEGORY = "com.nornera.android.geofencing.CATEGORY";
    private static final String EXTRA_TRANSITION = "com.nornera.android.geofencing.TRANSITION";
    private static final String EXTRA_LOCATION = "com.nornera.android.geofencing.LOCATION";
    private static final String EXTRA_REQUEST_ID = "com.nornera.android.geofencing.REQUEST_ID";
    private static final String EXTRA_GEOFENCES = "com.nornera.android.geofencing.GEOFENCES";

    private GeofencingIntentHandler()
    {
    }

    /**
     * Passes a broadcast the location receiver got on to the service.
     */
    public static void handle(Context context, Intent intent)
    {
        Intent serviceIntent = new Intent(intent).setClass(context, NorneRaService.class);
        context.startService(serviceIntent);
    }

    static void registerCategories(Context context, Collection<String> categories)
    {
        send(context, new Intent("com.nornera.android.SetCategories")
            .putStringArrayListExtra(EXTRA_CATEGORIES, new ArrayList<>(categories)));
    }

    static void registerCategory(Context context, String category)
    {
        send(context, new Intent("com.nornera.android.AddCategory").putExtra(EXTRA_CATEGORY, category));
    }

    static void unregisterCategory(Context context, String category)
    {
        send(context, new Intent("com.nornera.android.removeCategory").putExtra(EXTRA_CATEGORY, category));
    }

    /**
     * Asks the service to drop every geofence it registered and fetch them again.
     */
    static void unregisterAll(Context context)
    {
        send(context, new Intent("com.nornera.android.GeofencingRefresh"));
    }

    static Set<String> getCategories(Intent intent)
    {
        List<String> categories = intent.getStringArrayListExtra(EXTRA_CATEGORIES);
        return categories != null ? new HashSet<>(categories) : new HashSet<String>();
    }

    static String getCategory(Intent intent)
    {
        return intent.getStringExtra(EXTRA_CATEGORY);
    }

    /**
     * Broadcasts the event within the app's process.
     */
    static void sendEvent(Context context, GeofenceEvent event)
    {
        Intent intent = new Intent("com.nornera.android.GeofenceEvent")
            .putExtra(EXTRA_TRANSITION, event.getTransitionType())
            .putExtra(EXTRA_LOCATION, event.getLocation())
            .putExtra(EXTRA_REQUEST_ID, event.getRequestId())
            .putParcelableArrayListExtra(EXTRA_GEOFENCES, new ArrayList<>(event.getGeofences()));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static GeofenceEvent parseEvent(Intent intent)
    {
        List<SimpleGeofence> geofences = intent.getParcelableArrayListExtra(EXTRA_GEOFENCES);
        return new GeofenceEvent(intent.getIntExtra(EXTRA_TRANSITION, 0), (Location) intent.getParcelableExtra(EXTRA_LOCATION),
            intent.getStringExtra(EXTRA_REQUEST_ID), geofences);
    }

    private static void send(Context context, Intent intent)
    {
        context.startService(intent.setClass(context, NorneRaService.class));
    }
}
