package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

/**
 * The device's connectivity changed.
 */
public class ConnectivityEvent implements LocationEvent
{
}
