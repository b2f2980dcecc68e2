package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

/**
 * Options class to set parameters to the library.
 */
@SuppressLint("CommitPrefEdits")
public final class InLocoOptions
{
  /**
   * Every key shares this prefix and lives in the one PREFS_NAME entry, so clear() wipes all of
   * them.
   */
  private static final String PREFS_NAME = "com.nornera.android.location.InLocoOptions";
  private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";
  private static final String PREFS_LOCATION_TRACKING_ENABLED = PREFS_NAME + "#LOCATION_TRACKING_ENABLED";
  private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";
  private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";
  private static final String PREFS_GENERAL_CACHE_SIZE = PREFS_NAME + "#GENERAL_CACHE_SIZE";
  private static final String PREFS_FILES_CACHE_SIZE = PREFS_NAME + "#FILES_CACHE_SIZE";

  /**
   * The ads options key, read as a fallback by getLocationKey from the ads options' own entry.
   */
  private static final String PREFS_ADS_KEY = "com.nornera.android.ads.NorneRaOptions#ADS_KEY";

  /**
   * Sizes in bytes: 10 * 1024 * 1024 = 10,485,760 and 50 * 1024 * 1024 = 52,428,800.
   */
  private static final long GENERAL_CACHE_SIZE_DEFAULT = 10 * 1024 * 1024L; // 10mb
  private static final long FILES_CACHE_SIZE_DEFAULT = 50 * 1024 * 1024L; // 50mb

  private static InLocoOptions sInstance = null;

  private final Context mContext;

  /**
   * Builds a new instance of this class, discarding any previously set options.
   */
  public static synchronized InLocoOptions newInstance(Context context)
  {
    // Replaces any existing instance and clears stored preferences. Instances handed out earlier
    // read the same entry, so they see the cleared data too.
    sInstance = new InLocoOptions(context, true);
    return sInstance;
  }

  /**
   * Builds the instance of this class. If there is a previously built instance of this class, it is
   * returned.
   */
  public static synchronized InLocoOptions getInstance(Context context)
  {
    // The first caller's context fixes mContext; contexts passed on later calls are ignored.
    if (sInstance == null)
    {
      sInstance = new InLocoOptions(context, false);
    }
    return sInstance;
  }

  private InLocoOptions(Context context, boolean reset)
  {
    // The application context is held so the static instance does not retain an Activity.
    mContext = context.getApplicationContext();
    if (reset)
    {
      clear();
    }
  }

  /**
   * Clears the stored preferences of this library.
   */
  public void clear()
  {
    getPrefsEntry(mContext).clear();
  }


  /**
   * Returns the the API key to be used for the connections.
   *
   * @return The API key.
   */
  public String getLocationKey()
  {
    // Returns null when neither key is stored.
    String clientKey = getPrefsEntry(mContext).getString(PREFS_LOCATION_KEY, null);

    // If the locationKey isn't set, check if the AdsKey is set so we use it
    if (clientKey == null)
    {
      // The fallback is used only when the location key is absent; a stored empty string is
      // returned as it is.
      clientKey = SharedPreferencesManager.getInstance(mContext).getEntry("com.nornera.android.ads.NorneRaOptions").getString(PREFS_ADS_KEY, null);
    }

    return clientKey;
  }

  /**
   * Sets the the API key to be used for the connections.
   *
   * @param key The API key.
   */
  public void setLocationKey(final String key)
  {
    getPrefsEntry(mContext).put(PREFS_LOCATION_KEY, key).commit();
  }

  /**
   * Sets the size of the InternalCache for this library.
   *
   * @param bytes The number of bytes to be used.
   */
  public void setGeneralCacheSize(long bytes)
  {
    // No range check; zero or negative values are stored as given.
    getPrefsEntry(mContext).put(PREFS_GENERAL_CACHE_SIZE, bytes).commit();
  }

  /**
   * Gets the size of the InternalCache for this library.
   *
   * @return The number of bytes used for this cache.
   */
  public long getGeneralCacheSize()
  {
    return getPrefsEntry(mContext).getLong(PREFS_GENERAL_CACHE_SIZE, GENERAL_CACHE_SIZE_DEFAULT);
  }

  /**
   * Sets the size of the File Cache for this library.
   *
   * @param bytes The number of bytes to be used.
   */
  public void setFilesCacheSize(long bytes)
  {
    getPrefsEntry(mContext).put(PREFS_FILES_CACHE_SIZE, bytes).commit();
  }


  /**
   * Gets the size of the File Cache for this library.
   *
   * @return The number of bytes used for this cache.
   */
  public long getFilesCacheSize()
  {
    return getPrefsEntry(mContext).getLong(PREFS_FILES_CACHE_SIZE, FILES_CACHE_SIZE_DEFAULT);
  }

  /**
   * Sets if logs should be enabled in this library.
   *
   * @param enable A boolean representing the current status of the logs: if {@code true} logs will
   *               be shown on LogCat, otherwise they won't be shown. The default value is {@code true}.
   */
  public void setLogEnabled(boolean enable)
  {
    getPrefsEntry(mContext).put(PREFS_LOGS_ENABLED, enable).commit();
  }

  /**
   * Gets if logs are enabled in this library.
   *
   * @return A boolean representing the current status of the logs: if {@code true} logs will be
   * shown on LogCat, otherwise they won't be shown. The default value is {@code true}.
   */
  public boolean isLogEnabled()
  {
    return getPrefsEntry(mContext).getBoolean(PREFS_LOGS_ENABLED, true);
  }

  public void setLocationTrackingEnabled(boolean enable)
  {
    getPrefsEntry(mContext).put(PREFS_LOCATION_TRACKING_ENABLED, enable).commit();
  }

  public boolean isLocationTrackingEnabled()
  {
    // Defaults to true, so tracking counts as enabled until explicitly turned off. Every tracking
    // gate in this package reads this value.
    return getPrefsEntry(mContext).getBoolean(PREFS_LOCATION_TRACKING_ENABLED, true);
  }

  /**
   * Method to check if the library is running on a development environment.
   *
   * @return Returns if the library is running on a development environment.
   */
  public boolean isDevelopmentEnvironment()
  {
    // False unless setDevelopmentDevices found this device in its list.
    return getPrefsEntry(mContext).getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
  }

  /**
   * Method to set one or more devices identifiers as the development device(s) for the current app.
   *
   * @param developmentDevices The device(s) to set as the development device.
   */
  public void setDevelopmentDevices(String... developmentDevices)
  {
    // The flag is overwritten on every call. No match, a null array or an empty local id all store
    // false, clearing an earlier true.
    boolean isLocalDevelopmentDevice = false;
    String localDevelopmentDevId = Device.getDevelopmentDeviceId(mContext);

    if (!Validator.isNullOrEmpty(localDevelopmentDevId) &&
        developmentDevices != null)
    {
      for (String developmentDevice : developmentDevices)
      {
        // Exact, case-sensitive match; null entries in the array never match.
        if (localDevelopmentDevId.equals(developmentDevice))
        {
          isLocalDevelopmentDevice = true;
          break;
        }
      }
    }

    getPrefsEntry(mContext).put(PREFS_DEVELOPMENT_ENABLED, isLocalDevelopmentDevice).commit();
  }

  private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
  {
    // Static, so reset can clear the stored data without an instance.
    return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
  }

  /**
   * Discards previously built instances of this class and a clears stored data. <p> Not generally a
   * safe operation to make as this might enter an inconsistent state if the SDK has been already
   * used.
   *
   * @param context Context used for reseting the preferences.
   */
  public static void reset(Context context)
  {
    // Clears the stored data and drops the singleton; the next getInstance builds a fresh one
    // without clearing again.
    InLocoOptions.getPrefsEntry(context).clear();
    sInstance = null;
  }
}
