package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding through the platform's {@link Geocoder}, or the one a factory registered for
 * that class builds.
 */
public final class AddressResolver
{
    private AddressResolver()
    {
    }

    /**
     * The address at the coordinates, or null when the device has no geocoder or it finds none.
     */
    @SuppressWarnings("deprecation")
    public static Address resolve(Context context, double latitude, double longitude)
    {
        if (!Geocoder.isPresent())
        {
            return null;
        }
        try
        {
            Factories.ContextConstructor factory = (Factories.ContextConstructor) FactoryManager.getFactory(Geocoder.class);
            Geocoder geocoder = factory != null ? (Geocoder) factory.newInstance(context) : new Geocoder(context);
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        }
        catch (IOException | IllegalArgumentException e)
        {
            return null;
        }
    }
}
