/*
 * Cached model for ad-view settings that holds only a refresh rate, mapped from the required JSON
 * key refresh_rate. It is built either empty or from JSON and is stored under a fixed unique name.
 */
package com.nornera.android.ads.core;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

public class AdViewConfig extends AdCacheModel
{

    @JsonableModel.JsonField(key = "refresh_rate", required = true)
    @VisibleForTesting
    public long refreshRate;

    public AdViewConfig(JSONObject json) throws InvalidMappingException
    {
        // Passes model version 1; onUpgrade and onDowngrade below do nothing when called.
        super(1, json);
    }

    public AdViewConfig()
    {
        super(1);
    }

    public long getRefreshRate()
    {
        return refreshRate;
    }

    @Override
    protected void onUpgrade(int savedVersion, String savedModelJson) {}

    @Override
    protected void onDowngrade(int savedVersion, String savedModelJson) {}

    @Override
    public String getUniqueName()
    {
        return "adViewConfigFileUniqueName0pFECo4CqmIKrEBFmDUQ";
    }
}
