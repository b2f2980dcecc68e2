/*
 * Copies eight text fields from a platform Address into final fields when built, and returns them
 * through getters. The object can then go through Java serialization, and it never changes after
 * construction.
 */
package com.nornera.android.location.models;

import android.location.Address;

import java.io.Serializable;

/**
 * The parts of a geocoded address, in a form that can be serialized.
 */
public class SerializableAddress implements Serializable
{
    /**
     * Fixed, so serialized copies stay readable while the fields stay compatible. Changing it
     * makes objects written earlier fail to load.
     */
    private static final long serialVersionUID = -5227061826437051236L;

    private final String featureName;
    private final String thoroughfare;
    private final String subLocality;
    private final String locality;
    private final String adminArea;
    private final String postalCode;
    private final String countryCode;
    private final String countryName;

    /**
     * Takes a snapshot, so later changes to the Address are not seen here. A part the Address
     * lacks is stored as null, and its getter then returns null.
     */
    public SerializableAddress(Address address)
    {
        this.featureName = address.getFeatureName();
        this.thoroughfare = address.getThoroughfare();
        this.subLocality = address.getSubLocality();
        this.locality = address.getLocality();
        this.adminArea = address.getAdminArea();
        this.postalCode = address.getPostalCode();
        this.countryCode = address.getCountryCode();
        this.countryName = address.getCountryName();
    }

    public String getFeatureName()
    {
        return featureName;
    }

    public String getThoroughfare()
    {
        return thoroughfare;
    }

    public String getSubLocality()
    {
        return subLocality;
    }

    public String getLocality()
    {
        return locality;
    }

    public String getAdminArea()
    {
        return adminArea;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getCountryName()
    {
        return countryName;
    }
}
