package com.nornera.android.core.util;

/**
 * Holds one value that several threads set and read.
 */
public class Holder<T>
{
  private volatile T value;

  public T get()
  {
    return value;
  }

  public void set(T value)
  {
    this.value = value;
  }
}
