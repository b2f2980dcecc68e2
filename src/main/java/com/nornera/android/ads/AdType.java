package com.nornera.android.ads;

/**
 * The kinds of ads the SDK requests. The ilmAdType layout attribute names them by their position
 * here.
 */
public enum AdType
{
    BANNER("banner"),
    NATIVE("native"),
    INTERSTITIAL("interstitial"),
    NOTIFICATION("notification");

    private final String key;

    AdType(String key)
    {
        this.key = key;
    }

    /**
     * The type for an ilmAdType attribute value, or null for a value no type has.
     */
    public static AdType getByAttr(int attr)
    {
        return attr >= 0 && attr < values().length ? values()[attr] : null;
    }

    /**
     * The name the ad server knows the type by.
     */
    public String getKey()
    {
        return key;
    }

    public boolean isNative()
    {
        return this == NATIVE;
    }
}
