package com.nornera.android.ads;

import com.nornera.android.ads.core.AdViewBinder;
import com.nornera.android.ads.private_.Advertisement;

/**
 * Interface responsible for building the ads.
 */
public interface AdBuilder
{

    /**
     * Returns the builder, so calls can be chained before build().
     */
    AdBuilder withConfig(Advertisement config);

    AdViewBinder build();
}
