/*
 * Keeps the server's ads configuration as one JSON string in shared preferences and answers every
 * getter by parsing that string again. update fetches the configuration asynchronously with the
 * client id as a URL parameter, stores it on success and forwards the result or failure to the
 * optional listener. A failure leaves the stored configuration as it was. getConfig yields an
 * empty object when nothing is stored or the text is not valid JSON, and each getter then falls
 * back to its default.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleJsonHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.CriticalErrorConfig;
import com.nornera.android.core.log.Logger;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ads configuration the server keeps for the app: whether it is registered and may show ads,
 * whether scheduled notifications are on, and where critical errors go. The last answer is stored;
 * until there is one, the defaults hold.
 */
public final class AdsConfigManager
{
    private static final String TAG = Logger.makeTag(AdsConfigManager.class);
    /**
     * The entry name comes from the class's full name, so moving or renaming the class loses the
     * stored configuration.
     */
    private static final String PREFS_NAME = AdsConfigManager.class.getName();
    private static final String KEY_CONFIG = "config";

    private AdsConfigManager()
    {
    }

    public static CriticalErrorConfig getCriticalErrorConfig(Context context)
    {
        // Without a "critical_error_url" key, errors go to the errors URL at the current server
        // setting.
        return new CriticalErrorConfig(getConfig(context).optString("critical_error_url", AdsServerUrls.getErrorsUrl()));
    }

    static boolean isRegistered(Context context)
    {
        // Defaults to true: an app counts as registered until the server says otherwise.
        return getConfig(context).optBoolean("registered", true);
    }

    static boolean isAdsEnabled(Context context)
    {
        return getConfig(context).optBoolean("ads_enabled", true);
    }

    public static boolean isNotificationSchedulingEnabled(Context context)
    {
        // Unlike the other switches, scheduling stays off until the server turns it on.
        return getConfig(context).optBoolean("notification_scheduling", false);
    }

    /**
     * Fetches the configuration, stores it and hands it to the listener, if any.
     */
    public static void update(final Context context, final RequestListener<JSONObject> listener)
    {
        Communication.executeAsync(new SimpleJsonHttpRequestBuilder<JSONObject>(new ErrorHandlerManager())
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                HttpRequestParams params = new HttpRequestParams(context, AdsServerUrls.getConfigUrl());
                params.addUrlParam("app_uid", AuthenticationHolder.getClientIdOrEmpty(context));
                return params;
            }
        }, new RequestListener<JSONObject>()
        {
            @Override
            public void onRequestFinished(JSONObject config)
            {
                // The whole stored object is replaced, so a key missing from the new answer falls
                // back to its default.
                getPrefsEntry(context).put(KEY_CONFIG, config.toString()).commit();
                if (listener != null)
                {
                    listener.onRequestFinished(config);
                }
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                // The previously stored configuration, if any, stays in effect.
                Log.w(TAG, "Ads configuration could not be updated: " + error.getFormattedMessage());
                if (listener != null)
                {
                    listener.onRequestFailed(error);
                }
            }
        });
    }

    private static JSONObject getConfig(Context context)
    {
        String saved = getPrefsEntry(context).getString(KEY_CONFIG, null);
        try
        {
            // Parsed on every call with no cache, so a stored update applies to the next getter
            // call.
            return saved != null ? new JSONObject(saved) : new JSONObject();
        }
        catch (JSONException e)
        {
            return new JSONObject();
        }
    }

    private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
    }
}
