package com.nornera.android.core.communication.util;

import com.nornera.android.core.communication.cache.CacheManager;

/**
 * Which cache holds a request's answer, and under which key.
 */
public class CacheConfig
{
  /**
   * How the cache serves a request.
   */
  public enum Type
  {
    /**
     * A fresh cached answer is used without asking the server; a new answer is cached.
     */
    DEFAULT
  }

  private final String key;
  private final Type type;
  private final CacheManager cacheManager;

  public CacheConfig(String key, Type type, CacheManager cacheManager)
  {
    this.key = key;
    this.type = type;
    this.cacheManager = cacheManager;
  }

  public String getKey()
  {
    return key;
  }

  public Type getType()
  {
    return type;
  }

  public CacheManager getCacheManager()
  {
    return cacheManager;
  }
}
