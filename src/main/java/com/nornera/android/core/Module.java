package com.nornera.android.core;

/**
 * A named part of the SDK. It is valid until {@link #setInvalid()} and becomes active once its
 * initialization has run.
 */
public class Module
{
  private final String name;
  private volatile boolean valid = true;
  private volatile boolean active;

  public Module(String name)
  {
    this.name = name;
  }

  public boolean isValid()
  {
    return valid;
  }

  /**
   * Disables the module for the rest of the process.
   */
  public void setInvalid()
  {
    valid = false;
  }

  public boolean isActive()
  {
    return active;
  }

  /**
   * Marks the module's initialization as done.
   */
  public void setActive()
  {
    active = true;
  }

  /**
   * Whether the module has initialization work to run before it is active; every module has
   * unless a subclass says otherwise.
   */
  public boolean requiresInitialization()
  {
    return true;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
