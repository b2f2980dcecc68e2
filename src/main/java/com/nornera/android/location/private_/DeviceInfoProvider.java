package com.nornera.android.location.private_;

import android.content.Context;

/**
 * Gives what the location server is told of the device.
 */
public final class DeviceInfoProvider
{
    private DeviceInfoProvider()
    {
    }

    public static DeviceInfo get(Context context)
    {
        return new DeviceInfo(context.getApplicationContext());
    }
}
