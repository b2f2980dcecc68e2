/*
 * Carries one add-or-remove geofence request as an immutable event. Callers fill a Builder,
 * build() copies its references, and whoever handles the event reads the type, handlers and
 * geofences back through the getters.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.EventHandler;
import com.nornera.android.location.LocationEvent;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Asks, on the service's event bus, to add (type 1) or remove (type 2) geofences with the platform.
 * Transitions of the added geofences go to the transition handler, the confirmed removal to the
 * removal handler; a request the platform refuses reaches them as a status code.
 */
public class GeofenceRegistrationRequest implements LocationEvent
{
    public static final int TYPE_ADD = 1;
    public static final int TYPE_REMOVE = 2;

    private final int type;
    private final EventHandler<GeofenceTransitionEvent> transitionHandler;
    private final EventHandler<GeofencesRemovedEvent> removalHandler;
    private final Collection<GeofenceModel> geofences;

    /**
     * Copies references only: the geofence collection is the same object the builder held, so
     * changes made to it afterwards are visible through getGeofences.
     */
    private GeofenceRegistrationRequest(Builder builder)
    {
        this.type = builder.type;
        this.transitionHandler = builder.transitionHandler;
        this.removalHandler = builder.removalHandler;
        this.geofences = builder.geofences;
    }

    public int getType()
    {
        return type;
    }

    public EventHandler<GeofenceTransitionEvent> getTransitionHandler()
    {
        return transitionHandler;
    }

    public EventHandler<GeofencesRemovedEvent> getRemovalHandler()
    {
        return removalHandler;
    }

    public Collection<GeofenceModel> getGeofences()
    {
        return geofences;
    }

    /**
     * Each setter overwrites the previous value and returns this for chaining.
     */
    public static class Builder
    {
        /**
         * Stays 0 unless setType is called, and 0 matches neither TYPE_ADD nor TYPE_REMOVE.
         */
        private int type;
        /**
         * Both handlers stay null unless set.
         */
        private EventHandler<GeofenceTransitionEvent> transitionHandler;
        private EventHandler<GeofencesRemovedEvent> removalHandler;
        /**
         * Starts as an empty list rather than null, so a request built without setGeofences
         * carries no geofences; setGeofences(null) would replace it with null.
         */
        private Collection<GeofenceModel> geofences = new ArrayList<>();

        public Builder setType(int type)
        {
            this.type = type;
            return this;
        }

        public Builder setTransitionHandler(EventHandler<GeofenceTransitionEvent> handler)
        {
            this.transitionHandler = handler;
            return this;
        }

        public Builder setRemovalHandler(EventHandler<GeofencesRemovedEvent> handler)
        {
            this.removalHandler = handler;
            return this;
        }

        public Builder setGeofences(Collection<GeofenceModel> geofences)
        {
            this.geofences = geofences;
            return this;
        }

        public GeofenceRegistrationRequest build()
        {
            return new GeofenceRegistrationRequest(this);
        }
    }
}
