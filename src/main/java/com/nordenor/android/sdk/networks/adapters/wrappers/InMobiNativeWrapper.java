package com.nordenor.android.sdk.networks.adapters.wrappers;

import com.nordenor.android.sdk.networks.adapters.nativead.NativeAdWrapper;

/**
 * An InMobi native ad's assets, filled from the ad's JSON content.
 */
public class InMobiNativeWrapper extends NativeAdWrapper {
}
