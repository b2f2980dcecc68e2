package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.communication.AuthenticationId;

/**
 * The app's credentials as its ads key ("client id:client secret") gives them; both parts are
 * null without a well-formed key.
 */
public class AdsAuthenticationId extends AuthenticationId
{
    private static final long serialVersionUID = 1L;

    public AdsAuthenticationId(Context context)
    {
        this(context, null);
    }

    public AdsAuthenticationId(Context context, String adsKey)
    {
        super(part(adsKey, true), part(adsKey, false));
    }

    private static String part(String adsKey, boolean clientId)
    {
        AuthenticationId id = AuthenticationId.fromKey(adsKey);
        if (id == null)
        {
            return null;
        }
        return clientId ? id.getClientId() : id.getClientSecret();
    }
}
