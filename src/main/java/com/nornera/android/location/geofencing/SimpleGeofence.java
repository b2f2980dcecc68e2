/*
 * Describes a geofence with final fields: centre, radius, expiry, poll rates, transition masks,
 * retail ids and delays, filled by a Builder whose boxed fields are unboxed at build time.
 * Instances travel through an Android Parcel, whose write and read must follow the same field
 * order, and are also Serializable. Equality and hashing cover every field except
 * registerTransitionUrl, so geofences built from the same settings compare equal.
 */
package com.nornera.android.location.geofencing;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SimpleGeofence implements Parcelable, Serializable {

    /**
     * Any type other than TYPE_MACRO prints as Micro in toString.
     */
    public static final int TYPE_MICRO = 1;
    public static final int TYPE_MACRO = 2;

    /**
     * Transition values are distinct bits, so one int can hold several: ENTER | DWELL is 5.
     */
    public static final int GEOFENCING_TRANSITION_ENTER = 1;
    public static final int GEOFENCING_TRANSITION_EXIT = 2;
    public static final int GEOFENCING_TRANSITION_DWELL = 4;

    /**
     * Sentinel for expirationDate that isExpired treats as never reached.
     */
    public static final long NEVER_EXPIRE = -1L;

    /**
     * Five minutes in milliseconds, 300000, which fits in an int.
     */
    @VisibleForTesting
    final static int DEFAULT_LOITERING_DELAY = (int) TimeUnit.MINUTES.toMillis(5);
    @VisibleForTesting
    final static int DEFAULT_GEOFENCE_RESPONSIVENESS_DELAY = (int) TimeUnit.MINUTES.toMillis(5);

    public final int type;
    public final String category;
    public final String id;
    public final double latitude;
    public final double longitude;
    public final double radius;
    public final long expirationDate;
    public final long inPollRate;
    public final long outPollRate;
    public final int triggeringTransitionTypes;
    public final int initialTriggerTransitions;
    public final int monitoredTransitions;
    final List<String> monitoredRetailIds;
    public final boolean trackTransition;
    public final String registerTransitionUrl;
    public final int loiteringDelay;
    public final int responsivenessDelay;

    /**
     * Each boxed builder field is unboxed here, so every numeric and boolean setting must be given
     * before build; one left null throws NullPointerException. category, id and
     * registerTransitionUrl may stay null.
     */
    SimpleGeofence(Builder builder) {
        this.type = builder.type;
        this.category = builder.category;
        this.id = builder.id;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.radius = builder.radius;
        this.expirationDate = builder.expirationDate;
        this.inPollRate = builder.inPollRate;
        this.outPollRate = builder.outPollRate;
        this.triggeringTransitionTypes = builder.triggeringTransitionTypes;
        this.initialTriggerTransitions = builder.initialTriggerTransitions;
        this.monitoredTransitions = builder.monitoredTransitions;
        // A missing list becomes empty, because toString, equals and hashCode call methods on it
        // without a null check.
        this.monitoredRetailIds = (builder.monitoredRetailIds != null) ? builder.monitoredRetailIds : new ArrayList<String>();
        this.trackTransition = builder.trackTransition;
        this.registerTransitionUrl = builder.registerTransitionUrl;
        this.loiteringDelay = builder.loiteringDelay;
        this.responsivenessDelay = builder.responsivenessDelay;
    }

    /**
     * expirationDate is compared with elapsedRealtime, so it must be milliseconds on that
     * since-boot clock. NEVER_EXPIRE never expires.
     */
    boolean isExpired() {
        // Example: with expirationDate 60000 the geofence counts as expired once the device has
        // been up longer than a minute.
        return expirationDate != NEVER_EXPIRE && SystemClock.elapsedRealtime() > expirationDate;
    }

    /**
     * Random UUID text, a new value on every call.
     */
    static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Nothing written needs special handling such as file descriptors, so no content flags are
     * reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in a fixed order that the Parcel constructor reads back; monitoredTransitions comes
     * before initialTriggerTransitions here, unlike the field order, and both sides must keep
     * that. A new field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.category);
        dest.writeString(this.id);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.radius);
        dest.writeLong(this.expirationDate);
        dest.writeLong(this.inPollRate);
        dest.writeLong(this.outPollRate);
        dest.writeInt(this.triggeringTransitionTypes);
        dest.writeInt(this.monitoredTransitions);
        dest.writeInt(this.initialTriggerTransitions);
        // The boolean travels as an int, 1 or 0; reading treats any nonzero value as true.
        dest.writeInt(this.trackTransition ? 1 : 0);
        dest.writeString(this.registerTransitionUrl);
        dest.writeStringList(this.monitoredRetailIds);
        dest.writeInt(this.loiteringDelay);
        dest.writeInt(this.responsivenessDelay);
    }

    /**
     * Private so that only CREATOR builds from a parcel; reads must follow writeToParcel exactly,
     * or later values land in the wrong fields.
     */
    private SimpleGeofence(Parcel in) {
        this.type = in.readInt();
        this.category = in.readString();
        this.id = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.radius = in.readDouble();
        this.expirationDate = in.readLong();
        this.inPollRate = in.readLong();
        this.outPollRate = in.readLong();
        this.triggeringTransitionTypes = in.readInt();
        this.monitoredTransitions = in.readInt();
        this.initialTriggerTransitions = in.readInt();
        this.trackTransition = in.readInt() != 0;
        this.registerTransitionUrl = in.readString();
        // readStringList fills an existing list, so an empty one is created first.
        this.monitoredRetailIds = new ArrayList<>();
        in.readStringList(this.monitoredRetailIds);
        this.loiteringDelay = in.readInt();
        this.responsivenessDelay = in.readInt();
    }

    /**
     * Used by Android to recreate single instances and arrays from a parcel.
     */
    public final static Creator<SimpleGeofence> CREATOR = new Creator<SimpleGeofence>() {
        @Override
        public SimpleGeofence createFromParcel(Parcel source) {
            return new SimpleGeofence(source);
        }

        @Override
        public SimpleGeofence[] newArray(int size) {
            return new SimpleGeofence[size];
        }
    };

    /**
     * Category, retail ids and URL are left out when absent; transition masks are rendered by
     * GeofenceUtils.transitionToString.
     */
    @Override
    public String toString() {
        return "SimpleGeofence{" +
                "type=" + (type == TYPE_MACRO ? "Macro" : "Micro") +
                (category != null ? ", category='" + category + '\'' : "") +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", expirationDate=" + expirationDate +
                ", inPollRate=" + inPollRate +
                ", outPollRate=" + outPollRate +
                ", triggeringTransitionTypes=" + GeofenceUtils.transitionToString(triggeringTransitionTypes) +
                ", initialTriggerTransitions=" + GeofenceUtils.transitionToString(initialTriggerTransitions) +
                ", monitoredTransitions=" + GeofenceUtils.transitionToString(monitoredTransitions) +
                (!monitoredRetailIds.isEmpty() ? ", monitoredRetailIds=" + monitoredRetailIds : "") +
                ", trackTransition=" + trackTransition +
                (registerTransitionUrl != null ? ", registerTransitionUrl=" + registerTransitionUrl : "") +
                ", loiteringDelay=" + loiteringDelay +
                ", responsivenessDelay=" + responsivenessDelay +
                '}';
    }

    /**
     * Boxed fields start null, meaning a setting not yet given; they are public and can be
     * assigned directly, setters chain by returning the builder, and the retail-id and URL setters
     * are package-private.
     */
    public static class Builder {

        public Integer type;
        public String category;
        public String id;
        public Double latitude;
        public Double longitude;
        public Double radius;
        public Long expirationDate;
        public Long inPollRate;
        public Long outPollRate;
        public Integer triggeringTransitionTypes;
        public Integer monitoredTransitions;
        public Integer initialTriggerTransitions;

        List<String> monitoredRetailIds;
        public Boolean trackTransition;
        String registerTransitionUrl;
        public Integer loiteringDelay;
        public Integer responsivenessDelay;

        public SimpleGeofence build() {
            return new SimpleGeofence(this);
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setRadius(double radius) {
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDate(long expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        public Builder setInPollRate(long rate) {
            this.inPollRate = rate;
            return this;
        }

        public Builder setOutPollRate(long rate) {
            this.outPollRate = rate;
            return this;
        }

        public Builder setTriggeringTransitionTypes(int types) {
            this.triggeringTransitionTypes = types;
            return this;
        }

        public Builder setMonitoredTransitions(int transitions) {
            this.monitoredTransitions = transitions;
            return this;
        }

        public Builder setInitialTriggerTransitions(int transitions) {
            this.initialTriggerTransitions = transitions;
            return this;
        }

        Builder setMonitoredRetailIds(List<String> ids) {
            this.monitoredRetailIds = ids;
            return this;
        }

        public Builder setTrackTransition(boolean trackTransition) {
            this.trackTransition = trackTransition;
            return this;
        }

        Builder setRegisterTransitionUrl(String url) {
            this.registerTransitionUrl = url;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public Builder setResponsivenessDelay(int responsivenessDelay) {
            this.responsivenessDelay = responsivenessDelay;
            return this;
        }
    }

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ,
     * matching the bit-based hashCode. registerTransitionUrl takes no part, and id has equals
     * called on it directly, so this needs a non-null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SimpleGeofence that = (SimpleGeofence) o;
        return type == that.type &&
                Double.compare(that.latitude, latitude) == 0 &&
                Double.compare(that.longitude, longitude) == 0 &&
                Double.compare(that.radius, radius) == 0 &&
                expirationDate == that.expirationDate &&
                inPollRate == that.inPollRate &&
                outPollRate == that.outPollRate &&
                triggeringTransitionTypes == that.triggeringTransitionTypes &&
                initialTriggerTransitions == that.initialTriggerTransitions &&
                monitoredTransitions == that.monitoredTransitions &&
                trackTransition == that.trackTransition &&
                loiteringDelay == that.loiteringDelay &&
                responsivenessDelay == that.responsivenessDelay &&
                (category != null ? category.equals(that.category) : that.category == null) &&
                id.equals(that.id) &&
                monitoredRetailIds.equals(that.monitoredRetailIds);
    }

    /**
     * Folds each field that equals compares into a multiply-by-31 chain; each long or double bit
     * pattern is reduced to an int by XORing its two halves. Example: NEVER_EXPIRE, -1, becomes
     * 0xFFFFFFFF00000000 after the XOR, whose low 32 bits are 0.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = type;
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + id.hashCode();
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(radius);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (expirationDate ^ (expirationDate >>> 32));
        result = 31 * result + (int) (inPollRate ^ (inPollRate >>> 32));
        result = 31 * result + (int) (outPollRate ^ (outPollRate >>> 32));
        result = 31 * result + triggeringTransitionTypes;
        result = 31 * result + initialTriggerTransitions;
        result = 31 * result + monitoredTransitions;
        result = 31 * result + monitoredRetailIds.hashCode();
        result = 31 * result + (trackTransition ? 1 : 0);
        result = 31 * result + loiteringDelay;
        result = 31 * result + responsivenessDelay;
        return result;
    }
}
