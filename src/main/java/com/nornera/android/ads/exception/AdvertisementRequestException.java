/*
 * Marks a rejected advertisement request, such as an invalid ad type, apart from other
 * advertisement errors; it adds no state.
 */
package com.nornera.android.ads.exception;

public class AdvertisementRequestException
        extends AdvertisementException
{

    private static final long serialVersionUID = -7012442823974304425L;

    public AdvertisementRequestException(String error, Exception e)
    {
        super(error, e);
    }

    public AdvertisementRequestException(String error)
    {
        super(error);
    }
}
