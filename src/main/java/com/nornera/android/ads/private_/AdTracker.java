/*
 * Collects ads analytics events as JSON objects in one process-wide JsonBatchUpload, which sends
 * them to the analytics URL. Each track method builds an Event with the name under "event" and
 * adds its fields with putOpt, so null values are left out. The upload body pairs the event array
 * with the app's client id. The singleton is created lazily by the first getInstance, and start
 * hands a context to the batch upload.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.JsonBatchUpload;
import com.nornera.android.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ads analytics: requests, errors, clicks and other events, uploaded in batches once the ads
 * analytics module has started it.
 */
public class AdTracker
{
    private static final String TAG = Logger.makeTag(AdTracker.class);

    /**
     * The shared tracker; getInstance's synchronization guards its creation.
     */
    private static AdTracker instance;

    /**
     * Events are kept until they are uploaded.
     */
    private final JsonBatchUpload events;

    private AdTracker(Context context)
    {
        // The singleton keeps the application context, not an Activity it would outlive.
        final Context appContext = context.getApplicationContext();
        events = new JsonBatchUpload(TAG, "Ads analytics", Integer.MAX_VALUE, new JsonBatchUpload.Destination()
        {
            @Override
            public String getUrl()
            {
                // The URL is built on each call, so a changed server setting applies to later
                // uploads.
                return AdsServerUrls.getAnalyticsUrl();
            }

            @Override
            public JSONObject getBody(JSONArray items) throws JSONException
            {
                // The client id is looked up when each body is built, not when the tracker is
                // made.
                return new JSONObject().put("app_uid", AuthenticationHolder.getClientIdOrEmpty(appContext)).put("events", items);
            }
        });
    }

    /**
     * The tracker; a null context (a view already collected) gets the one made before.
     */
    public static synchronized AdTracker getInstance(Context context)
    {
        if (instance == null)
        {
            // Only the first call's context matters; later calls return this tracker whatever
            // context they pass.
            instance = new AdTracker(context != null ? context : AppContext.get());
        }
        return instance;
    }

    /**
     * Uploads the events tracked so far, and from now on each new one.
     */
    public static void start(Context context)
    {
        // The batch upload gets the context passed here, not the one the tracker was made with.
        getInstance(context).events.start(context);
    }

    public void startRequest(String requestId)
    {
        track(event("request_start").putOpt("request_id", requestId));
    }

    public void trackRequest(String requestId, long elapsedMillis, String adUnit, String creativeId, String campaignId)
    {
        // elapsedMillis is boxed and always present; null ad unit, creative or campaign ids are
        // omitted.
        track(event("request").putOpt("request_id", requestId).putOpt("elapsed", elapsedMillis)
                .putOpt("ad_unit_id", adUnit).putOpt("creative_id", creativeId).putOpt("campaign_id", campaignId));
    }

    public void trackError(String requestId, long elapsedMillis, String message, String adUnit)
    {
        track(event("request_error").putOpt("request_id", requestId).putOpt("elapsed", elapsedMillis)
                .putOpt("message", message).putOpt("ad_unit_id", adUnit));
    }

    public void trackClick(Advertisement ad, PointF point, boolean handled, long timeMillis)
    {
        // point must be non-null, as its fields are read directly; a null ad only drops
        // request_id.
        track(event("click").putOpt("request_id", ad != null ? ad.getRequestId() : null).putOpt("x", point.x)
                .putOpt("y", point.y).putOpt("handled", handled).putOpt("time", timeMillis));
    }

    /**
     * Tracks an event of the given name with its values.
     */
    public void trackEvent(String name, JSONObject values)
    {
        track(event(name).putOpt("values", values));
    }

    private static Event event(String name)
    {
        return new Event(name);
    }

    private void track(Event event)
    {
        events.add(event.json);
    }

    /**
     * One event's JSON, built without checked exceptions.
     */
    private static final class Event
    {
        /**
         * This object is what track adds to the batch.
         */
        private final JSONObject json = new JSONObject();

        private Event(String name)
        {
            putOpt("event", name);
        }

        private Event putOpt(String key, Object value)
        {
            try
            {
                json.putOpt(key, value);
            }
            catch (JSONException e)
            {
                // For example, a NaN coordinate makes putOpt throw; that field is logged and
                // skipped, and the event is still tracked with its other fields.
                Log.w(TAG, "Value not tracked: " + key);
            }
            return this;
        }
    }
}
