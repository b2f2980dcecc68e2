/*
 * Callback receiving a Context, the transition type that fired and the geofences it triggered.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;

import java.util.Collection;

public interface GeofencingEventsListener {

    void onGeofenceEvent(Context context, int triggeringTransitionType, Collection<SimpleGeofence> triggeredGeofences);

}
