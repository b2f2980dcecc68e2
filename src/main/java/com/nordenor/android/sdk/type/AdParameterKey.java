/*
 * Defines a fixed set of ad parameter keys, each constant holding a string identical to its own
 * name, read back through getValue.
 */
package com.nordenor.android.sdk.type;

public enum AdParameterKey {
    NETWORK_ID("NETWORK_ID"),
    SUBNETWORK_ID("SUBNETWORK_ID"),
    SERVE_DOMAIN("SERVE_DOMAIN"),
    PLACEMENT_KEY("PLACEMENT_KEY"),
    PUBLISHER_ID("PUBLISHER_ID"),
    APPLICATION_ID("APPLICATION_ID"),
    ADSPASE_ID("ADSPASE_ID"),
    PLACEMENT_ID("PLACEMENT_ID"),
    SITE_ID("SITE_ID"),
    ZONE_ID("ZONE_ID"),
    APP_KEY("APP_KEY"),
    APPLICATION_KEY("APPLICATION_KEY"),
    CAMPAIGN_ALIAS("CAMPAIGN_ALIAS"),
    SECRET_KEY("SECRET_KEY"),
    API_KEY("API_KEY"),
    SITE_PLACEMENT_ID("SITE_PLACEMENT_ID"),
    AD_UNIT_ID("AD_UNIT_ID"),
    MEDIA_ID("MEDIA_ID"),
    SDK_KEY("SDK_KEY"),
    APP_SIGNATURE("APP_SIGNATURE"),
    DISPLAY_MANAGER("DISPLAY_MANAGER"),
    ACCOUNT_ID("ACCOUNT_ID"),
    REV_MOB_INTERSTITIAL_TYPE("REV_MOB_INTERSTITIAL_TYPE"),
    APPNEXT_INTERSTITIAL_TYPE("APPNEXT_INTERSTITIAL_TYPE"),
    INTERSTITIAL_TYPE("INTERSTITIAL_TYPE"),
    CHANNEL_ID("CHANNEL_ID"),
    AD_SPOT_ID("AD_SPOT_ID"),
    AD_RETURN("AD_RETURN"),
    PARTNER_ID("PARTNER_ID"),
    AD_SPACE_NAME("AD_SPACE_NAME"),
    INVENTORY_HASH("INVENTORY_HASH"),
    GAME_ID("GAME_ID"),
    PLACEMENT_ID_UNITY_ADS("PLACEMENT_ID_UNITY_ADS"),
    BLOCK_ID("BLOCK_ID"),
    IN_APP("IN_APP"),
    SLOT_ID("SLOT_ID"),
    APP_TOKEN("APP_TOKEN"),
    PLACEMENT_NAME("PLACEMENT_NAME"),
    /**
     * NONE carries its own name like the others, so getValue returns "NONE", not null or an empty
     * string.
     */
    NONE("NONE");

    /**
     * Set once in the constructor and never reassigned, so each constant's string stays fixed.
     */
    private final String value;

    AdParameterKey(String value) {
        this.value = value;
    }

    /**
     * Returns the stored string, e.g. SITE_ID gives "SITE_ID"; it is a separate field from name(),
     * so renaming a constant leaves it unchanged.
     */
    public String getValue() {
        return value;
    }
}
