package com.nornera.android.core.log;

/**
 * Log tags of the SDK.
 */
public final class Logger
{
  private static final String PREFIX = "ILM.";
  private static final int MAX_TAG_LENGTH = 23;

  private Logger()
  {
  }

  /**
   * A tag for the class, cut to the length Android accepts.
   */
  public static String makeTag(Class<?> cls)
  {
    return makeTag(cls.getSimpleName());
  }

  /**
   * A tag for the name, cut to the length Android accepts.
   */
  public static String makeTag(String name)
  {
    String tag = PREFIX + name;
    return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
  }
}
