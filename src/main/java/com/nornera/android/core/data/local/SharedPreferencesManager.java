package com.nornera.android.core.data.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preferences files of the SDK.
 */
public final class SharedPreferencesManager
{
  private static SharedPreferencesManager instance;

  private final Context context;

  private SharedPreferencesManager(Context context)
  {
    this.context = context.getApplicationContext();
  }

  /**
   * The manager of the context's application.
   */
  public static synchronized SharedPreferencesManager getInstance(Context context)
  {
    if (instance == null || instance.context != context.getApplicationContext())
    {
      instance = new SharedPreferencesManager(context);
    }
    return instance;
  }

  /**
   * The preferences file of the given name.
   */
  public Entry getEntry(String name)
  {
    return new Entry(context.getSharedPreferences(name, Context.MODE_PRIVATE));
  }

  /**
   * One preferences file. Each put returns the editor that holds it; the caller commits it.
   */
  public static final class Entry
  {
    private final SharedPreferences preferences;

    Entry(SharedPreferences preferences)
    {
      this.preferences = preferences;
    }

    public SharedPreferences.Editor put(String key, String value)
    {
      return preferences.edit().putString(key, value);
    }

    public SharedPreferences.Editor put(String key, long value)
    {
      return preferences.edit().putLong(key, value);
    }

    public SharedPreferences.Editor put(String key, int value)
    {
      return preferences.edit().putInt(key, value);
    }

    public SharedPreferences.Editor put(String key, boolean value)
    {
      return preferences.edit().putBoolean(key, value);
    }

    public String getString(String key, String defaultValue)
    {
      return preferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue)
    {
      return preferences.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue)
    {
      return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
      return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Removes every value of the file and writes the change at once.
     */
    public void clear()
    {
      preferences.edit().clear().commit();
    }
  }
}
