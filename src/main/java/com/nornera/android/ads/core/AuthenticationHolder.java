/*
 * Holds one process-wide AuthenticationId. getAuthenticationId lazily builds a keyless one under
 * double-checked locking, while initAuthentication always replaces it with one built from the ads
 * key. As a result, callers that arrive before initialization get an id created without the key.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.ads.private_.AdsAuthenticationId;
import com.nornera.android.core.communication.AuthenticationId;

public class AuthenticationHolder
{

    private static AuthenticationId authenticationId;

    public static AuthenticationId getAuthenticationId(Context context)
    {
        if(authenticationId == null)
        {
            synchronized (AuthenticationHolder.class)
            {
                if(authenticationId == null)
                {
                    authenticationId = new AdsAuthenticationId(context);
                }
            }
        }
        return authenticationId;
    }

    public static void initAuthentication(Context context, String adsKey)
    {
        synchronized (AuthenticationHolder.class)
        {
            authenticationId = new AdsAuthenticationId(context, adsKey);
        }
    }

    @Nullable
    public static String getClientIdOrEmpty(Context context)
    {
        String clientId = getAuthenticationId(context).getClientId();
        // A missing client id comes back as an empty string, so callers can add it to parameters
        // directly.
        return clientId != null ? clientId : "";
    }
}
