package com.nornera.android.core.permissions;

/**
 * The outcome of one permission: whether it is granted, and whether the user was asked for it.
 */
public class PermissionResult
{
  private final boolean authorized;
  private final boolean asked;

  public PermissionResult(boolean authorized, boolean asked)
  {
    this.authorized = authorized;
    this.asked = asked;
  }

  public boolean isAuthorized()
  {
    return authorized;
  }

  public boolean wasAsked()
  {
    return asked;
  }
}
