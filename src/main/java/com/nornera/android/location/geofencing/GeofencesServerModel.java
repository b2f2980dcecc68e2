/*
 * Parses a server JSON payload into a list of micro geofences, one optional macro geofence and a
 * sleep value, and flattens the geofences into one list for callers. fromJson reads "micro" and
 * "macro" when present, requires "sleep", and sends every element through parseGeofence, which
 * fills a SimpleGeofence.Builder field by field. Any parse failure is reported to
 * CriticalErrorManager and rethrown as GeofenceException, so the caller gets either a complete
 * model or an exception.
 */
package com.nornera.android.location.geofencing;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.exception.GeofenceException;
import com.nornera.android.location.private_.ModuleState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofencesServerModel
{

    private static final String TAG = Logger.makeTag(GeofencesServerModel.class);

    /**
     * Null when the payload has no "micro" key; an empty list when the key holds an empty array.
     */
    public List<SimpleGeofence> microGeofences;

    public SimpleGeofence macroGeofence;

    /**
     * Copied straight from the required "sleep" key; a missing key makes fromJson throw.
     */
    public long sleep;

    @VisibleForTesting
    public GeofencesServerModel(List<SimpleGeofence> microGeofences, SimpleGeofence macroGeofence, long sleep)
    {
        this.microGeofences = microGeofences;
        this.macroGeofence = macroGeofence;
        this.sleep = sleep;
    }

    @Nullable
    public static GeofencesServerModel fromJson(@NonNull JSONObject data) throws GeofenceException
    {
        List<SimpleGeofence> microGeofences = null;
        SimpleGeofence macroGeofence = null;
        long sleep = 0;

        // Catching Throwable means a bad element anywhere, such as one geofence missing a required
        // key, fails the whole payload instead of skipping that geofence.
        try
        {
            JSONArray microsArray;

            if (data.has("micro"))
            {
                microsArray = data.getJSONArray("micro");
                if (microsArray != null)
                {
                    microGeofences = new ArrayList<>();
                    for (int i = 0; i < microsArray.length(); i++)
                    {
                        microGeofences.add(parseGeofence(SimpleGeofence.TYPE_MICRO, microsArray.getJSONObject(i)));
                    }
                }
            }

            if (data.has("macro"))
            {
                macroGeofence = parseGeofence(SimpleGeofence.TYPE_MACRO, data.getJSONObject("macro"));
            }

            // Read last, so a payload without "sleep" still throws after the geofences were
            // parsed, and none of them are returned.
            sleep = data.getLong("sleep");
        }
        catch (Throwable e)
        {
            CriticalErrorManager.notifyError(TAG, e, ModuleState.ModuleType.LOCATION);
            throw new GeofenceException("Geofence Serialization has failed: " + NorneRaException.getFormattedMessage(e), e);
        }

        return new GeofencesServerModel(microGeofences, macroGeofence, sleep);

    }

    /**
     * Builds a SimpleGeofence with transition bitmasks of enter 1, exit 2 and dwell 4. A micro
     * geofence takes them from "visit_types", and any other type gets fixed masks.
     */
    private static SimpleGeofence parseGeofence(int type, JSONObject object) throws JSONException
    {
        SimpleGeofence.Builder builder = new SimpleGeofence.Builder();

        builder.type = type;

        JSONArray json_visit_types = object.optJSONArray("visit_types");
        builder.triggeringTransitionTypes = 0;
        builder.monitoredTransitions = 0;
        builder.initialTriggerTransitions = 0;

        if (type == SimpleGeofence.TYPE_MICRO)
        {
            builder.monitoredTransitions = 0;
            // For a micro geofence, a missing "visit_types" leaves the array null, so the loop
            // throws and fromJson fails. Unknown strings are ignored.
            for (int j = 0; j < json_visit_types.length(); j++)
            {
                switch (json_visit_types.getString(j))
                {
                    case "enter":
                        builder.monitoredTransitions = builder.monitoredTransitions | 1;
                        builder.triggeringTransitionTypes = builder.triggeringTransitionTypes | 1;
                        break;

                    case "exit":
                        builder.monitoredTransitions = builder.monitoredTransitions | 2;
                        break;

                    case "dwell":
                        builder.monitoredTransitions = builder.monitoredTransitions | 4;
                        // Dwell also sets the enter bit in triggeringTransitionTypes. For example,
                        // ["exit","dwell"] gives monitoring 6, visit 5 and initial trigger 6.
                        builder.triggeringTransitionTypes = builder.triggeringTransitionTypes | 5;
                        break;
                }

                // Runs after each element, so the final value equals the full monitored mask; an
                // empty array leaves all three masks at 0, and ["enter"] gives 1 for each.
                builder.initialTriggerTransitions = builder.monitoredTransitions;
            }
        }
        else
        {
            // Macro geofences use fixed transitions
            builder.initialTriggerTransitions = 3;
            // Monitored covers exit only, while the initial trigger and visit masks cover enter
            // and exit.
            builder.monitoredTransitions = 2;
            builder.triggeringTransitionTypes = 3;
        }

        // A missing "visit_dwell_time" falls back to SimpleGeofence.DEFAULT_LOITERING_DELAY.
        builder.loiteringDelay = object.optInt("visit_dwell_time", SimpleGeofence.DEFAULT_LOITERING_DELAY);
        // generateUniqueId is evaluated on every call because it is the fallback argument, even
        // when "id" is present; its value is used only when the key is missing.
        builder.id = object.optString("id", SimpleGeofence.generateUniqueId());
        // Required for micro geofences, since getString throws when "category" is missing; macro
        // geofences always get a null category.
        builder.category = type == SimpleGeofence.TYPE_MICRO ? object.getString("category") : null;
        // Latitude, longitude and radius are all required; a missing one throws.
        builder.latitude = object.getDouble("lat");
        builder.longitude = object.getDouble("lng");
        builder.radius = object.getDouble("radius");
        // The expiry is on the elapsed-realtime clock, not wall time, so it is relative to the
        // current boot: parsed at elapsed 5000000 with ttl 600000 it becomes 5600000.
        builder.expirationDate = SystemClock.elapsedRealtime() + object.getLong("ttl");
        builder.inPollRate = object.optLong("in_poll_rate");
        // A missing "out_poll_rate" becomes 0, which the event handler's poll check treats as no
        // polling.
        builder.outPollRate = object.optLong("out_poll_rate");
        builder.monitoredRetailIds = new ArrayList<>();

        // Optional; without "indoor_ids" the retail id list stays empty rather than null.
        JSONArray json_indoor_ids = object.optJSONArray("indoor_ids");
        if (json_indoor_ids != null)
        {
            for (int j = 0; j < json_indoor_ids.length(); j++)
            {
                String indoor_id = json_indoor_ids.getString(j);
                builder.monitoredRetailIds.add(indoor_id);
            }
        }
        builder.trackTransition = object.optBoolean("register_visit", false);

        // Null when "visit_url" is missing, because null is passed as the fallback.
        builder.registerTransitionUrl = object.optString("visit_url", null);
        builder.responsivenessDelay = object.optInt("response_delay", SimpleGeofence.DEFAULT_GEOFENCE_RESPONSIVENESS_DELAY);

        return builder.build();
    }

    /**
     * Returns a new list with the micros first and the macro last, empty when neither was parsed;
     * adding to or removing from it leaves the model's fields unchanged.
     */
    ArrayList<SimpleGeofence> getGeofences()
    {
        ArrayList<SimpleGeofence> geofences = new ArrayList<>();
        if(!Validator.isNullOrEmpty(microGeofences))
        {
            geofences.addAll(microGeofences);
        }
        if(macroGeofence != null)
        {
            geofences.add(macroGeofence);
        }
        return geofences;
    }

    @Override
    public String toString()
    {
        return "GeofencesServerModel{" +
                (microGeofences != null ? "microGeofences=" + microGeofences : "") +
                (macroGeofence != null ? ", macroGeofence=" + macroGeofence : "") +
                ", sleep=" + sleep +
                '}';
    }

}
