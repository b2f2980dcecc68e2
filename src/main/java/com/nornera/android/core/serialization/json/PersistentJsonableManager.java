package com.nornera.android.core.serialization.json;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The folder that persistent models are saved in. Models saved by another version of the SDK are
 * dropped when the SDK starts.
 */
public final class PersistentJsonableManager
{
  private static final String FOLDER = "jsonable_models";
  private static final String PREFERENCES = "com.nornera.android.core.PersistentJsonableManager";
  private static final String VERSION = "version";

  private PersistentJsonableManager()
  {
  }

  /**
   * Deletes the saved models when the SDK version differs from the one that saved them.
   */
  public static synchronized void init(Context context, int sdkVersion)
  {
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    if (preferences.getInt(VERSION, sdkVersion) != sdkVersion)
    {
      File[] files = getFolder(context).listFiles();
      if (files != null)
      {
        for (File file : files)
        {
          file.delete();
        }
      }
    }
    preferences.edit().putInt(VERSION, sdkVersion).commit();
  }

  static File getFolder(Context context)
  {
    return context.getDir(FOLDER, Context.MODE_PRIVATE);
  }
}
