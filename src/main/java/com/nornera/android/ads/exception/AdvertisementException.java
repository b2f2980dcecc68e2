/*
 * Turns server advertisement error codes into typed exceptions. ERROR_HANDLER.shouldHandle first
 * accepts a group name, then handle maps the full code to AdvertisementsUnavailableException,
 * AdvertisementRequestException or AdvertisementException. Callers can catch one subtype or the
 * common base.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;

public class AdvertisementException
        extends NorneRaAPIException
{
    private static final String ADVERTISEMENT = "advertisement";
    private static final String ADVERTISEMENT_IMAGE_TOKEN = "adv_img_view_token";
    private static final String ADVERTISEMENT_CLICK_TOKEN = "adv_clk_token";
    private static final String ADVERTISEMENT_UNAVAILABLE = "advertisement.no_ad_available";
    private static final String ADVERTISEMENT_INVALID_AD_TYPE = "advertisement.invalid_style_type";
    private static final String ADVERTISEMENT_INVALID_APP = "advertisement.invalid_app";

    private static final long serialVersionUID = 841726579282987656L;

    /**
     * shouldHandle matches group names such as "advertisement". handle receives the full code,
     * such as "advertisement.no_ad_available".
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler()
    {
        @Override
        public boolean shouldHandle(String errorType)
        {
            // Matching is exact and case-sensitive, so a full code such as
            // "advertisement.invalid_app" is not a group name and returns false.
            return errorType.equals(ADVERTISEMENT) ||
                    errorType.equals(ADVERTISEMENT_IMAGE_TOKEN) ||
                    errorType.equals(ADVERTISEMENT_CLICK_TOKEN);
        }

        @Override
        public void handle(String error)
                throws NorneRaException
        {
            // Every branch throws, so handle never returns normally; an unknown code such as
            // "advertisement.foo" becomes "Advertisement request error: advertisement.foo".
            switch (error) {
                case ADVERTISEMENT_UNAVAILABLE:
                    throw new AdvertisementsUnavailableException();
                case ADVERTISEMENT_INVALID_AD_TYPE:
                    throw new AdvertisementRequestException("Invalid AdType requested");
                case ADVERTISEMENT_INVALID_APP:
                    // An invalid application keeps the base type, so only handlers of
                    // AdvertisementException or wider catch it.
                    throw new AdvertisementException("Invalid application");
                default:
                    throw new AdvertisementException("Advertisement request error: " + error);
            }
        }
    };

    public AdvertisementException(String error)
    {
        super(error);
    }

    public AdvertisementException(String error, Exception e)
    {
        super(error, e);
    }
}
