package com.nordenor.android.sdk.networks.adapters;

import com.vungle.publisher.VunglePub;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The Vungle network adapter.
 */
public class VungleAdapter {

    /**
     * Idle Vungle instances by application id, kept for reuse once an ad has ended.
     */
    public static final ConcurrentMap<String, VunglePub> vunglePubPool = new ConcurrentHashMap<>();
}
