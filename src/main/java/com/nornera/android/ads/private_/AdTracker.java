package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads analytics: requests, errors, clicks and other events, uploaded in batches once the ads
 * analytics module has started it.
 */
public class AdTracker
{
    private static final String TAG = Logger.makeTag(AdTracker.class);

    private static AdTracker instance;

    private final Context context;
    private final List<JSONObject> events = new ArrayList<>();
    private boolean started;
    private boolean uploading;

    private AdTracker(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * The tracker; a null context (a view already collected) gets the one made before.
     */
    public static synchronized AdTracker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AdTracker(context != null ? context : AppContext.get());
        }
        return instance;
    }

    /**
     * Uploads the events tracked so far, and from now on each new one.
     */
    public static void start(Context context)
    {
        AdTracker tracker = getInstance(context);
        synchronized (tracker)
        {
            tracker.started = true;
        }
        tracker.upload();
    }

    public void startRequest(String requestId)
    {
        track(event("request_start").putOpt("request_id", requestId));
    }

    public void trackRequest(String requestId, long elapsedMillis, String adUnit, String creativeId, String campaignId)
    {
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
        synchronized (this)
        {
            events.add(event.json);
        }
        upload();
    }

    private void upload()
    {
        final List<JSONObject> batch;
        final JSONObject body;
        synchronized (this)
        {
            if (!started || uploading || events.isEmpty())
            {
                return;
            }
            uploading = true;
            batch = new ArrayList<>(events);
            try
            {
                body = new JSONObject().put("app_uid", AuthenticationHolder.getClientIdOrEmpty(context))
                                       .put("events", new JSONArray(batch));
            }
            catch (JSONException e)
            {
                uploading = false;
                return;
            }
        }
        Communication.executeAsync(new SimpleHttpRequestBuilder<Void>()
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                JsonRequestParams params = new JsonRequestParams(context, AdsServerUrls.getAnalyticsUrl());
                params.setBody(body);
                return params;
            }

            @Override
            public Void convert(byte[] data) throws Throwable
            {
                return null;
            }
        }, new RequestListener<Void>()
        {
            @Override
            public void onRequestFinished(Void result)
            {
                finishUpload(batch);
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                Log.w(TAG, "Ads analytics could not be uploaded: " + error.getFormattedMessage());
                finishUpload(null);
            }
        });
    }

    private void finishUpload(List<JSONObject> uploaded)
    {
        boolean more;
        synchronized (this)
        {
            uploading = false;
            if (uploaded == null)
            {
                return;
            }
            events.removeAll(uploaded);
            more = !events.isEmpty();
        }
        if (more)
        {
            upload();
        }
    }

    /**
     * One event's JSON, built without checked exceptions.
     */
    private static final class Event
    {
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
                Log.w(TAG, "Value not tracked: " + key);
            }
            return this;
        }
    }
}
