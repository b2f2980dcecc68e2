package com.nornera.android.ads;

import android.os.Build;

import com.nornera.android.ads.exception.AdvertisementRequestException;
import com.nornera.android.ads.exception.AdvertisementsUnavailableException;
import com.nornera.android.ads.exception.InvalidResourceException;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.DevLogger;

/**
 * This enumeration provides error messages for failures while loading advertisements.
 */
public enum AdError
{
    /*
     * No ad to show.
     */
    NO_FILL("No Fill"),

    /**
     * The ad request was invalid.
     */
    INVALID_REQUEST("Invalid Request"),

    /**
     * No network connection was available.
     */
    NETWORK_NOT_AVAILABLE("Network not available"),

    /**
     * Unauthorized request for ads.
     */
    UNAUTHORIZED("Unauthorized"),

    /**
     * There was an internal error.
     */
    INTERNAL_ERROR("Internal Error"),

    /**
     * Network request timed out.
     */
    TIMEOUT("Timeout"),

    /**
     * Google Play service not available at the current execution.
     */
    GOOGLE_PLAY_SERVICES_NOT_FOUND("GooglePlayServices not found"),

    /**
     * Android SDK version invalid (requires >= 14).
     */
    INVALID_SDK_VERSION("Android SDK version below " + Build.VERSION_CODES.ICE_CREAM_SANDWICH),


    /**
     * The defined resource is invalid for its ad type.
     */
    INVALID_RESOURCE("Invalid resource");


    private String value;

    AdError(String value)
    {
        this.value = value;
    }

    /**
     * Returns the human-readable message, not the constant name.
     */
    @Override
    public String toString()
    {
        return value;
    }

    /**
     * Checks run in order and the first match wins. Anything unrecognized, including null, since
     * instanceof is false for null, maps to INTERNAL_ERROR.
     */
    public static AdError fromThrowable(Throwable t)
    {
        AdError errorCode;

        if (t instanceof TimeoutException)
        {
            errorCode = TIMEOUT;
        }
        else if (t instanceof AdvertisementRequestException)
        {
            errorCode = INVALID_REQUEST;
        }
        else if (t instanceof NetworkUnavailableException)
        {
            errorCode = NETWORK_NOT_AVAILABLE;
        }
        else if (t instanceof AdvertisementsUnavailableException)
        {
            errorCode = NO_FILL;
        }
        else if (t instanceof UnauthorizedException)
        {
            errorCode = UNAUTHORIZED;
        }
        else if (t instanceof InvalidResourceException)
        {
            errorCode = INVALID_RESOURCE;
        }
        else
        {
            errorCode = INTERNAL_ERROR;
        }

        return errorCode;
    }

    public static void logError(Throwable t)
    {
        // Request and authorization failures point to an integration problem, so they are logged
        // with their message alone.
        boolean isIntegrationError = t instanceof AdvertisementRequestException || t instanceof UnauthorizedException;

        boolean isOperationalError = t instanceof TimeoutException
                || t instanceof NetworkUnavailableException || t instanceof AdvertisementsUnavailableException;

        // Operational errors are not logged
        if (isIntegrationError)
        {
            DevLogger.w(NorneRaException.getFormattedMessage(t));
        }
        else if (!isOperationalError)
        {
            DevLogger.w("AdRequest has failed with error: " + NorneRaException.getFormattedMessage(t));
        }
    }
}
