package com.nornera.android.core;

import java.util.UUID;

/**
 * The core modules, the identifier of this process's session and the developer-log switch.
 */
public final class Environment
{
  /**
   * A random identifier made once per process.
   */
  public static final String SESSION_IDENTIFIER = UUID.randomUUID().toString();

  /**
   * The system property that points the SDK at its server; an app or a test sets it before the SDK
   * starts.
   */
  public static final String SERVER_URL_PROPERTY = "com.nornera.server";

  private static final String DEFAULT_SERVER_URL = "https://api.nornera.example";

  private static volatile boolean developerDebugEnabled = true;

  private Environment()
  {
  }

  /**
   * The modules every product of the SDK rests on.
   */
  public static final class CoreModulesManager
  {
    public static final Module SDK = new Module("SDK");

    public static final Module ERROR_UPLOAD = new Module("Error Upload");

    public static final Module STORAGE = new Module("Storage");

    public static final Module PERMISSIONS = new Module("Permissions");

    private CoreModulesManager()
    {
    }
  }

  /**
   * Turns the developer log on or off.
   */
  public static void setDeveloperDebugEnabled(boolean enabled)
  {
    developerDebugEnabled = enabled;
  }

  public static boolean isDeveloperDebugEnabled()
  {
    return developerDebugEnabled;
  }

  /**
   * The base URL of the SDK's server, without a trailing slash.
   */
  public static String getServerUrl()
  {
    return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
  }
}
