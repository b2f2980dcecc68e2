/*
 * Reports geofence transitions as analytics events. GeofenceEventListener forwards each event to
 * the lazily created singleton. The singleton turns the transition code and the geofence ids into
 * a "geofence_transition" event for AdTracker.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.location.geofencing.GeofencingEventsListener;
import com.nornera.android.location.geofencing.SimpleGeofence;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Scheduled notifications: the server schedules them from the app's transitions of the geofences
 * in this manager's category, which the listener reports to the ads analytics.
 */
public class NotificationSchedulingManager
{
    private static NotificationSchedulingManager instance;

    private final Context context;

    private NotificationSchedulingManager(Context context)
    {
        // Keeping the application Context, not the caller's, means the singleton never holds on to
        // an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls create one instance. The Context passed on later
     * calls is ignored.
     */
    public static synchronized NotificationSchedulingManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotificationSchedulingManager(context);
        }
        return instance;
    }

    /**
     * Not "push": each category has one listener.
     */
    public String getGeofenceCategory()
    {
        return "scheduling";
    }

    private void handleGeofenceTransition(int transition, Collection<SimpleGeofence> geofences)
    {
        try
        {
            // For example, transition 1 with geofences of ids a and b gives {"transition": 1,
            // "geofences": ["a", "b"]}.
            JSONArray ids = new JSONArray();
            for (SimpleGeofence geofence : geofences)
            {
                ids.put(geofence.id);
            }
            AdTracker.getInstance(context).trackEvent("geofence_transition",
                    new JSONObject().put("transition", transition).put("geofences", ids));
        }
        catch (JSONException ignored)
        {
        }
    }

    public static class GeofenceEventListener implements GeofencingEventsListener
    {
        @Override
        public void onGeofenceEvent(Context context, int transition, Collection<SimpleGeofence> geofences)
        {
            NotificationSchedulingManager.getInstance(context).handleGeofenceTransition(transition, geofences);
        }
    }
}
