/*
 * Holds one geofence's settings as an immutable value. Callers chain the Builder's setters and
 * call build(), which copies the builder's current values into the model's final fields. The
 * builder checks nothing, so any field never set keeps the Java default: a null id, and 0 for
 * coordinates, radius, expiration, transition values and delays.
 */
package com.nornera.android.location.private_;

/**
 * One geofence as it is registered with the platform: where, how large, until when (elapsed
 * realtime), and which transitions it watches.
 */
public class GeofenceModel
{
    private final String id;
    private final double latitude;
    private final double longitude;
    private final double radius;
    private final long expirationDate;
    private final int initialTriggerTransitions;
    private final int monitoredTransitions;
    private final int triggeringTransitionTypes;
    private final int loiteringDelay;
    private final int responsivenessDelay;

    /**
     * Copies every builder field once. All of them are primitives or a String, so later setter
     * calls on the same builder leave this model unchanged.
     */
    private GeofenceModel(Builder builder)
    {
        this.id = builder.id;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.radius = builder.radius;
        this.expirationDate = builder.expirationDate;
        this.initialTriggerTransitions = builder.initialTriggerTransitions;
        this.monitoredTransitions = builder.monitoredTransitions;
        this.triggeringTransitionTypes = builder.triggeringTransitionTypes;
        this.loiteringDelay = builder.loiteringDelay;
        this.responsivenessDelay = builder.responsivenessDelay;
    }

    /**
     * Each call returns a new, empty builder. A builder can also be reused, each build() giving a
     * separate model with whatever values it holds at that moment.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    public String getId()
    {
        return id;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public double getRadius()
    {
        return radius;
    }

    /**
     * Returned exactly as set; nothing here compares it with the clock, so deciding whether the
     * geofence has expired is left to the caller.
     */
    public long getExpirationDate()
    {
        return expirationDate;
    }

    public int getInitialTriggerTransitions()
    {
        return initialTriggerTransitions;
    }

    public int getMonitoredTransitions()
    {
        return monitoredTransitions;
    }

    public int getLoiteringDelay()
    {
        return loiteringDelay;
    }

    public int getResponsivenessDelay()
    {
        return responsivenessDelay;
    }

    /**
     * A mutable, unsynchronized holder for the values. Every setter stores its argument unchanged
     * and returns this, so calls chain in any order, and a later call to the same setter
     * overwrites the earlier one.
     */
    public static class Builder
    {
        private String id;
        private double latitude;
        private double longitude;
        private double radius;
        private long expirationDate;
        private int initialTriggerTransitions;
        private int monitoredTransitions;
        private int triggeringTransitionTypes;
        private int loiteringDelay;
        private int responsivenessDelay;

        public Builder setId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder setLatitude(double latitude)
        {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude)
        {
            this.longitude = longitude;
            return this;
        }

        public Builder setRadius(double radius)
        {
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDate(long expirationDate)
        {
            this.expirationDate = expirationDate;
            return this;
        }

        public Builder setInitialTriggerTransitions(int transitions)
        {
            this.initialTriggerTransitions = transitions;
            return this;
        }

        public Builder setMonitoredTransitions(int transitions)
        {
            this.monitoredTransitions = transitions;
            return this;
        }

        public Builder setTriggeringTransitionTypes(int types)
        {
            this.triggeringTransitionTypes = types;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelay)
        {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public Builder setResponsivenessDelay(int responsivenessDelay)
        {
            this.responsivenessDelay = responsivenessDelay;
            return this;
        }

        /**
         * Example: builder().setId("a").setRadius(100).build() yields id a, radius 100, and 0 for
         * latitude, longitude, expiration, transitions and delays.
         */
        public GeofenceModel build()
        {
            return new GeofenceModel(this);
        }
    }
}
