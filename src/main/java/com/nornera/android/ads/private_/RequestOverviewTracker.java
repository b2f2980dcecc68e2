/*
 * Turns each RequestOverview into a "request_overview" analytics event sent through the AdTracker
 * singleton. The tracker is itself a lazily created, synchronized singleton that keeps only the
 * application Context.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.communication.RequestOverview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each ads request's overview to the ads analytics.
 */
public class RequestOverviewTracker
{
    private static RequestOverviewTracker instance;

    private final Context context;

    private RequestOverviewTracker(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized RequestOverviewTracker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RequestOverviewTracker(context);
        }
        return instance;
    }

    public void track(RequestOverview overview)
    {
        try
        {
            // Each overview field becomes one key. For example, a successful 200 response served
            // from cache in 120 after 1 attempt gives status 200, duration 120, attempts 1,
            // from_cache true and successful true.
            JSONObject values = new JSONObject().put("url", overview.getUrl()).put("status", overview.getStatusCode())
                    .put("duration", overview.getDuration()).put("attempts", overview.getAttempts())
                    .put("from_cache", overview.isFromCache()).put("successful", overview.isSuccessful());
            AdTracker.getInstance(context).trackEvent("request_overview", values);
        }
        catch (JSONException ignored)
        {
        }
    }
}
