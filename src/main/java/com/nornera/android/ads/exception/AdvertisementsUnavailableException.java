/*
 * Signals that no advertisement is available, with a fixed message that callers need not supply.
 */
package com.nornera.android.ads.exception;

public class AdvertisementsUnavailableException
        extends AdvertisementException
{

    private static final long serialVersionUID = -172319981517100698L;

    public AdvertisementsUnavailableException()
    {
        super("No advertisement available for the current position");
    }
}
