package com.nornera.android.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a member that tests read or reset.
 */
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface AccessedByTests
{
}
