/*
 * Builds each ads endpoint by appending a fixed path to Environment.getServerUrl() on every call,
 * so a changed server setting shows in the next URL requested. Three are public and three are
 * package-private.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.Environment;

/**
 * The addresses of the ads server, on the SDK's server setting.
 */
public final class AdsServerUrls
{
    private AdsServerUrls()
    {
    }

    public static String getAdRequestUrl()
    {
        return Environment.getServerUrl() + "/ads/request";
    }

    public static String getTokenUrl()
    {
        return Environment.getServerUrl() + "/ads/token";
    }

    public static String getAdEventUrl()
    {
        return Environment.getServerUrl() + "/ads/event";
    }

    static String getConfigUrl()
    {
        return Environment.getServerUrl() + "/ads/config";
    }

    static String getAnalyticsUrl()
    {
        return Environment.getServerUrl() + "/ads/analytics";
    }

    static String getErrorsUrl()
    {
        return Environment.getServerUrl() + "/errors";
    }
}
