package com.nornera.android.ads;

import com.nornera.android.ads.profile.UserProfile;

/**
 * What an app asks for with an ad request: the ad unit to fill and the user profile that targets
 * it. Both are optional.
 */
public class AdRequest
{
    private String adUnitId;
    private UserProfile userProfile;

    /**
     * Sets the ad unit the request fills; without one, the app's default ads are requested.
     */
    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    /**
     * Sets the profile that targets the request.
     */
    public void setUserProfile(UserProfile userProfile)
    {
        this.userProfile = userProfile;
    }

    public UserProfile getUserProfile()
    {
        return userProfile;
    }

    @Override
    public String toString()
    {
        return "AdRequest{adUnitId: " + adUnitId + ", userProfile: " + userProfile + "}";
    }
}
