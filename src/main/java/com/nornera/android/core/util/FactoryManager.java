package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factories that replace the construction of classes, such as fakes in tests.
 */
public final class FactoryManager
{
  private static final Map<Class<?>, ConstructorFactory> FACTORIES = new ConcurrentHashMap<>();

  private FactoryManager()
  {
  }

  /**
   * Makes the factory build the class's instances; null removes it.
   */
  public static void setFactory(Class<?> cls, ConstructorFactory factory)
  {
    if (factory == null)
    {
      FACTORIES.remove(cls);
    }
    else
    {
      FACTORIES.put(cls, factory);
    }
  }

  /**
   * The factory set for the class, or null when none is.
   */
  public static ConstructorFactory getFactory(Class<?> cls)
  {
    return FACTORIES.get(cls);
  }
}
