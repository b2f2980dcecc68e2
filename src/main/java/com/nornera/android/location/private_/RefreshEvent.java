package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

/**
 * Asks the service's components to sample again and resend the data they hold.
 */
public class RefreshEvent implements LocationEvent
{
}
