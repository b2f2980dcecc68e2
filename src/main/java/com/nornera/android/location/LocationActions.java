package com.nornera.android.location;

/**
 * Intent actions and extras of the Location module.
 */
public class LocationActions
{
  /**
   * Action of a visit event.
   */
  public static final String ACTION_VISIT_EVENT = "com.nornera.android.location.VISIT_EVENT";

  /**
   * Extra key holding the location of a visit event.
   *
   * @see #ACTION_VISIT_EVENT
   */
  public static final String ACTION_VISIT_EVENT_EXTRAS_LOCATION = "com.nornera.android.location." +
      "EXTRAS_LOCATION";
}
