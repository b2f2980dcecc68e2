package com.nornera.android.core.util;

/**
 * A factory that {@link FactoryManager} can hold in place of a class's own constructor.
 */
public interface ConstructorFactory
{
}
