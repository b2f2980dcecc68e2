package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

/**
 * Whether a click can be followed: an app opens its deeplink, or its URL is a web address.
 */
public final class AdClickValidator
{
    private AdClickValidator()
    {
    }

    public static boolean canHandle(Context context, Advertisement ad, AdClickTarget target)
    {
        return Device.canHandleIntentForUri(context, target.getDeeplink()) || Validator.isValidHttpUrl(target.getUrl());
    }
}
