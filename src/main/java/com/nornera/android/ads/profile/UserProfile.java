/*
 * Wraps the targeting JSON saved under the "profile" key of the preferences entry named after this
 * class. The private constructor leaves getSavedProfile as the only way to get an instance.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The targeting data stored on the device, sent with each ad request.
 */
public class UserProfile
{
    private static final String PREFS_NAME = UserProfile.class.getName();
    private static final String KEY_PROFILE = "profile";

    private final JSONObject values;

    private UserProfile(JSONObject values)
    {
        this.values = values;
    }

    /**
     * The stored profile; empty when nothing was stored.
     */
    public static UserProfile getSavedProfile(Context context)
    {
        String saved = SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME).getString(KEY_PROFILE, null);
        try
        {
            // A missing entry and a stored string that is not valid JSON both give an empty
            // profile instead of an error.
            return new UserProfile(saved != null ? new JSONObject(saved) : new JSONObject());
        }
        catch (JSONException e)
        {
            return new UserProfile(new JSONObject());
        }
    }

    public JSONObject toJson()
    {
        // Returns the held JSONObject itself, so any change the caller makes changes this profile
        // and its toString.
        return values;
    }

    @Override
    public String toString()
    {
        return values.toString();
    }
}
