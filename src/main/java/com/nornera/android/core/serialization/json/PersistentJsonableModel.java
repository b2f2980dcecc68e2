package com.nornera.android.core.serialization.json;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A model saved as a JSON file named by {@link #getUniqueName()} and an optional key. The file
 * records the model's version and when it was saved: a file older than
 * {@link #getValidateTime()} (for a model that expires) is not restored, nor is one of another
 * version, which goes to {@link #onUpgrade} or {@link #onDowngrade} instead.
 */
public abstract class PersistentJsonableModel extends JsonableModel
{
  private static final long DEFAULT_VALIDATE_TIME = 24 * 60 * 60 * 1000L;
  private static final Object LOCK = new Object();

  private final int version;
  private final boolean expires;

  /**
   * A model that expires after {@link #getValidateTime()}.
   */
  public PersistentJsonableModel(int version)
  {
    this(version, true);
  }

  public PersistentJsonableModel(int version, boolean expires)
  {
    this.version = version;
    this.expires = expires;
  }

  /**
   * The name of this model's file; unique among models.
   */
  public abstract String getUniqueName();

  /**
   * Called by a restore that found the model saved at the older version, with the saved JSON.
   */
  protected abstract void onUpgrade(int savedVersion, String savedModelJson);

  /**
   * Called by a restore that found the model saved at the newer version, with the saved JSON.
   */
  protected abstract void onDowngrade(int savedVersion, String savedModelJson);

  /**
   * How long a saved model stays valid, in milliseconds.
   */
  public long getValidateTime()
  {
    return DEFAULT_VALIDATE_TIME;
  }

  public boolean save(Context context)
  {
    return save(context, null);
  }

  public boolean restore(Context context)
  {
    return restore(context, null);
  }

  /**
   * Saves the model under the key (null for none).
   *
   * @return whether the file was written
   */
  public boolean save(Context context, String key)
  {
    synchronized (LOCK)
    {
      try
      {
        JSONObject file = new JSONObject()
            .put("version", version)
            .put("timestamp", System.currentTimeMillis())
            .put("model", parseToJSON());
        File target = getFile(context, key);
        File temporary = new File(target.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temporary))
        {
          out.write(file.toString().getBytes("UTF-8"));
        }
        return temporary.renameTo(target);
      }
      catch (Exception e)
      {
        return false;
      }
    }
  }

  /**
   * Restores the model saved under the key (null for none).
   *
   * @return whether a valid model of this version was read into this one
   */
  public boolean restore(Context context, String key)
  {
    synchronized (LOCK)
    {
      File source = getFile(context, key);
      try
      {
        if (!source.isFile())
        {
          return false;
        }
        JSONObject file = new JSONObject(read(source));
        if (expires && System.currentTimeMillis() - file.getLong("timestamp") > getValidateTime())
        {
          source.delete();
          return false;
        }
        int savedVersion = file.getInt("version");
        String model = file.getJSONObject("model").toString();
        if (savedVersion < version)
        {
          onUpgrade(savedVersion, model);
          return false;
        }
        if (savedVersion > version)
        {
          onDowngrade(savedVersion, model);
          return false;
        }
        parseFromJSON(file.getJSONObject("model"));
        return true;
      }
      catch (Exception e)
      {
        return false;
      }
    }
  }

  private File getFile(Context context, String key)
  {
    String name = getUniqueName();
    if (key != null)
    {
      try
      {
        name += "_" + URLEncoder.encode(key, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new IllegalStateException(e);
      }
    }
    return new File(PersistentJsonableManager.getFolder(context), name + ".json");
  }

  private static String read(File file) throws IOException
  {
    byte[] data = new byte[(int) file.length()];
    try (InputStream in = new FileInputStream(file))
    {
      int read = 0;
      while (read < data.length)
      {
        int count = in.read(data, read, data.length - read);
        if (count < 0)
        {
          break;
        }
        read += count;
      }
    }
    return new String(data, "UTF-8");
  }
}
