/*
 * Static helpers over collections of SimpleGeofence, used by the geofencing manager. They cover
 * distance-based containment, grouping by category, filtering by transition or tracking settings,
 * minimum poll-rate lookups, id extraction and readable transition names. Helpers that return a
 * collection build a new list or map and do not modify their input.
 */
package com.nornera.android.location.geofencing;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.GeofenceModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class GeofenceUtils
{

    static boolean hasExitTransition(@Nullable Collection<SimpleGeofence> geofences)
    {
        return hasTransition(geofences, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    /**
     * Compares the geofence type for exact equality, not as a bit mask, so a type of 3 does not
     * count as an exit (2). A null collection gives false.
     */
    private static boolean hasTransition(@Nullable Collection<SimpleGeofence> geofences, int transition)
    {
        if (geofences != null)
        {
            for (SimpleGeofence geofence : geofences)
            {
                if (geofence.type == transition)
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * A null input gives an empty list rather than null.
     */
    static Collection<SimpleGeofence> filterInside(Collection<SimpleGeofence> geofences, double latitude, double longitude)
    {
        Collection<SimpleGeofence> geofencesInside = new ArrayList<>();

        if (geofences != null)
        {
            for (SimpleGeofence geofence : geofences)
            {
                if (isInsideLatLng(geofence, latitude, longitude))
                {
                    geofencesInside.add(geofence);
                }
            }
        }

        return geofencesInside;
    }

    /**
     * True only when every bit of flag is set in flags. For example, flags 3 with flag 2 is true,
     * flags 4 with flag 2 is false, and flag 0 always matches.
     */
    public static boolean hasFlag(int flags, int flag)
    {
        return (flags & flag) == flag;
    }

    /**
     * Returns the smallest outPollRate among geofences that contain the location, or 0 when none
     * contain it. A running value of 0 means "not yet set", so rates 20000 then 5000 give 5000,
     * and the next rate simply replaces a 0.
     */
    static long minOutPollRateInside(Collection<SimpleGeofence> geofences, Location location)
    {
        long timeToRefresh = 0;
        long geofenceTimeToRefresh;
        for (SimpleGeofence geofence : geofences)
        {
            if (isInside(geofence, location))
            {
                geofenceTimeToRefresh = geofence.outPollRate;
                if (timeToRefresh != 0)
                {
                    timeToRefresh = Math.min(geofenceTimeToRefresh, timeToRefresh);
                }
                else
                {
                    timeToRefresh = geofenceTimeToRefresh;
                }
            }
        }

        return timeToRefresh;
    }

    /**
     * The same minimum without the containment test. An empty collection gives 0.
     */
    static long minOutPollRate(Collection<SimpleGeofence> geofences)
    {
        long timeToRefresh = 0;
        long geofenceTimeToRefresh;
        for (SimpleGeofence geofence : geofences)
        {
            geofenceTimeToRefresh = geofence.outPollRate;
            if (timeToRefresh != 0)
            {
                timeToRefresh = Math.min(geofenceTimeToRefresh, timeToRefresh);
            }
            else
            {
                timeToRefresh = geofenceTimeToRefresh;
            }
        }

        return timeToRefresh;
    }

    static boolean isInside(SimpleGeofence geofence, Location location)
    {
        return isInsideLatLng(geofence, location.getLatitude(), location.getLongitude());
    }

    /**
     * Location.distanceBetween writes the distance in meters into result[0]. The test is
     * inclusive, so a point exactly radius meters away counts as inside.
     */
    static boolean isInsideLatLng(SimpleGeofence geofence, double latitude, double longitude)
    {
        float[] result = new float[1];
        Location.distanceBetween(geofence.latitude, geofence.longitude, latitude, longitude, result);
        return geofence.radius >= result[0];
    }

    static Collection<SimpleGeofence> filterByLocation(@NonNull Location location, @NonNull Collection<SimpleGeofence> geofences)
    {
        return filterInside(geofences, location.getLatitude(), location.getLongitude());
    }

    /**
     * Geofences keep their input order within each category. Null or empty input gives an empty
     * map.
     */
    static HashMap<String, List<SimpleGeofence>> groupByCategory(Collection<SimpleGeofence> geofences)
    {
        HashMap<String, List<SimpleGeofence>> result = new HashMap<>();
        if (!Validator.isNullOrEmpty(geofences))
        {
            String category;
            for (SimpleGeofence geofence : geofences)
            {
                category = geofence.category;
                List<SimpleGeofence> geofencesInCategory = result.get(category);
                if (geofencesInCategory == null)
                {
                    geofencesInCategory = new ArrayList<>();
                    result.put(category, geofencesInCategory);
                }
                geofencesInCategory.add(geofence);
            }
        }

        return result;
    }

    /**
     * Keeps geofences whose monitoredTransitions include every bit of transition; for example,
     * monitoredTransitions 3 passes for transition 1 or 2.
     */
    static Collection<SimpleGeofence> filterByTransition(Collection<SimpleGeofence> geofences, int transition)
    {
        List<SimpleGeofence> result = new ArrayList<>();

        if (geofences != null)
        {
            for (SimpleGeofence geofence : geofences)
            {
                if (GeofenceUtils.hasFlag(geofence.monitoredTransitions, transition))
                {
                    result.add(geofence);
                }
            }
        }

        return result;
    }

    /**
     * This and the next three helpers map each element to its id in iteration order, keeping
     * duplicates.
     */
    static List<String> getIds(BaseGeofenceRequest geofenceRequest)
    {
        List<String> list = new ArrayList<>();
        for (SimpleGeofence geofence : geofenceRequest.getGeofences())
        {
            list.add(geofence.id);
        }
        return list;
    }

    static List<String> getIdList(Collection<SimpleGeofence> geofences)
    {
        List<String> list = new ArrayList<>();
        for (SimpleGeofence geofence : geofences)
        {
            list.add(geofence.id);
        }
        return list;
    }

    public static List<String> getModelIds(Collection<GeofenceModel> geofences)
    {
        List<String> list = new ArrayList<>();
        for (GeofenceModel geofence : geofences)
        {
            list.add(geofence.getId());
        }
        return list;
    }

    public static List<String> getRequestIds(List<Geofence> geofences)
    {
        List<String> list = new ArrayList<>();
        for (Geofence geofence : geofences)
        {
            list.add(geofence.getRequestId());
        }
        return list;
    }

    /**
     * A geofence is kept only when trackTransition is set, registerTransitionUrl is non-empty and
     * monitoredRetailIds is empty.
     */
    static Collection<SimpleGeofence> filterTrackable(Collection<SimpleGeofence> geofences)
    {
        List<SimpleGeofence> list = new ArrayList<>();
        for (SimpleGeofence geofence : geofences)
        {
            if (geofence.trackTransition)
            {
                if (!Validator.isNullOrEmpty(geofence.registerTransitionUrl) && Validator.isNullOrEmpty(geofence.monitoredRetailIds))
                {
                    list.add(geofence);
                }
            }
        }
        return list;
    }

    /**
     * Produces one entry per geofence, in iteration order, with duplicates kept.
     */
    static Collection<String> getTransitionUrls(Collection<SimpleGeofence> geofences)
    {
        List<String> list = new ArrayList<>();
        for (SimpleGeofence geofence : geofences)
        {
            list.add(geofence.registerTransitionUrl);
        }
        return list;
    }

    /**
     * Values 0 to 7 are read as bit sets of enter (1), exit (2) and dwell (4), so 6 gives
     * "Exit|Dwell". Anything outside 0 to 7, including 8, gives "Unrecognized Transition".
     */
    public static String transitionToString(int transition)
    {
        String result;
        switch (transition)
        {
            case 0:
                result = "None";
                break;
            case 1:
                result = "Enter";
                break;
            case 2:
                result = "Exit";
                break;
            case 3:
                result = "Enter|Exit";
                break;
            case 4:
                result = "Dwell";
                break;
            case 5:
                result = "Enter|Dwell";
                break;
            case 6:
                result = "Exit|Dwell";
                break;
            case 7:
                result = "Enter|Exit|Dwell";
                break;
            default:
                result = "Unrecognized Transition";
                break;
        }

        return result;
    }
}
