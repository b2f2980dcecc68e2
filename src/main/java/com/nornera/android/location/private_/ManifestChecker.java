package com.nornera.android.location.private_;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationReceiver;

/**
 * Checks that the app's manifest declares what the location SDK needs.
 */
public final class ManifestChecker
{
    private ManifestChecker()
    {
    }

    /**
     * Whether the manifest declares the {@link LocationReceiver}.
     */
    public static boolean checkLocationReceiver(Context context)
    {
        try
        {
            context.getPackageManager().getReceiverInfo(new ComponentName(context, LocationReceiver.class), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Whether the manifest asks for the permission to hear the device boot.
     */
    public static boolean checkBootCompletedPermission(Context context)
    {
        return Validator.isPermissionGrantable(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    /**
     * @throws IllegalStateException when the manifest lacks the {@link LocationReceiver}, which
     *                               geofencing can't run without
     */
    public static void check(Context context)
    {
        if (!checkLocationReceiver(context))
        {
            throw new IllegalStateException("Declare " + LocationReceiver.class.getName() + " in the manifest");
        }
    }
}
