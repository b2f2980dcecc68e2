package com.nornera.android.core.util;

import android.content.Context;

/**
 * The kinds of {@link ConstructorFactory}.
 */
public final class Factories
{
  private Factories()
  {
  }

  /**
   * Makes an instance from a context.
   */
  public interface ContextConstructor extends ConstructorFactory
  {
    Object newInstance(Context context);
  }

  /**
   * Makes an instance from nothing.
   */
  public interface EmptyConstructor extends ConstructorFactory
  {
    Object newInstance();
  }
}
