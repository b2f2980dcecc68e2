/*
 * Each append method writes its own group of keys into the JSON object it is given, so a caller
 * picks which groups a request carries. put replaces any value already under the same key. Values
 * are read at call time, not cached.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.profile.Device;
import com.nornera.android.location.InLocoOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * What the location server is told of the device, the app, the network and the user, added to a
 * request's JSON.
 */
public class DeviceInfo
{
    private final Context context;

    /**
     * DeviceInfoProvider passes the application context, so an instance does not hold on to an
     * activity.
     */
    DeviceInfo(Context context)
    {
        this.context = context;
    }

    public void appendIdentifiers(JSONObject json) throws JSONException
    {
        // With org.json, putting a null value removes the key, so a missing app id leaves no
        // app_id entry.
        json.put("app_id", TrackingSettings.getAppId(context));
        json.put("device_id", Device.getDeviceId(context));
    }

    public void appendDeviceData(JSONObject json) throws JSONException
    {
        json.put("os", "android");
        json.put("os_version", Build.VERSION.SDK_INT);
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        json.put("locale", Locale.getDefault().toString());
    }

    public void appendAppData(JSONObject json) throws JSONException
    {
        json.put("package", context.getPackageName());
        try
        {
            // A null versionName likewise leaves app_version out.
            json.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // An app that can't be found has no version to tell.
        }
    }

    public void appendNetworkData(JSONObject json) throws JSONException
    {
        json.put("connected", NetworkAccessTools.isNetworkAvailable(context));
    }

    public void appendUserData(JSONObject json) throws JSONException
    {
        json.put("location_tracking", InLocoOptions.getInstance(context).isLocationTrackingEnabled());
    }
}
