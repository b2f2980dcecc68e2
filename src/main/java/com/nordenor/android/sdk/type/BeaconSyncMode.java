/*
 * Enumerates four beacon synchronization modes; the constants carry no extra data.
 */
package com.nordenor.android.sdk.type;

public enum BeaconSyncMode {
    IMPRESSION_BEACONS_SYNCHRONIZATION,
    NO_IMPRESSION_BEACONS_SYNCHRONIZATION,
    CLICK_BEACONS_SYNCHRONIZATION,
    AD_OPPORTUNITY_BEACONS_SYNCHRONIZATION
}
