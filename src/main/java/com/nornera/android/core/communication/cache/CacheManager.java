package com.nornera.android.core.communication.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * A named disk cache of answers by key, each valid until its expiry. Writing beyond the size limit
 * drops the least recently used entries; every {@link #setAutoTrimFrequency(int) n} writes, expired
 * entries are dropped too.
 */
public class CacheManager
{
  /**
   * The size limit used when none, or -1, is set: 10 MB.
   */
  public static final long DEFAULT_SIZE_LIMIT = 10L * 1024 * 1024;

  private final File folder;
  private long sizeLimit = DEFAULT_SIZE_LIMIT;
  private int autoTrimFrequency;
  private int writes;

  public CacheManager(Context context, String name)
  {
    this.folder = new File(new File(context.getCacheDir(), "ilm_cache"), name);
  }

  /**
   * The most bytes the cache keeps; -1 (or any value below 0) means the default.
   */
  public synchronized void setSizeLimit(long bytes)
  {
    sizeLimit = bytes < 0 ? DEFAULT_SIZE_LIMIT : bytes;
  }

  /**
   * Drops expired entries every given number of writes; 0 never does.
   */
  public synchronized void setAutoTrimFrequency(int writes)
  {
    autoTrimFrequency = writes;
  }

  /**
   * The cached data of the key, or null when there is none or it has expired.
   */
  public synchronized byte[] get(String key)
  {
    File file = fileOf(key);
    if (!file.isFile())
    {
      return null;
    }
    try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
    {
      if (in.readLong() <= System.currentTimeMillis())
      {
        file.delete();
        return null;
      }
      byte[] data = new byte[(int) file.length() - Long.BYTES];
      in.readFully(data);
      file.setLastModified(System.currentTimeMillis());
      return data;
    }
    catch (IOException e)
    {
      file.delete();
      return null;
    }
  }

  /**
   * Caches the data under the key until the given time, in milliseconds since the epoch.
   */
  public synchronized void put(String key, byte[] data, long expiresAt)
  {
    if (data.length + Long.BYTES > sizeLimit || (!folder.isDirectory() && !folder.mkdirs()))
    {
      return;
    }
    File file = fileOf(key);
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
    {
      out.writeLong(expiresAt);
      out.write(data);
    }
    catch (IOException e)
    {
      file.delete();
      return;
    }
    writes++;
    trim(autoTrimFrequency > 0 && writes % autoTrimFrequency == 0);
  }

  private void trim(boolean dropExpired)
  {
    File[] files = folder.listFiles();
    if (files == null)
    {
      return;
    }
    Arrays.sort(files, new Comparator<File>()
    {
      @Override
      public int compare(File a, File b)
      {
        return Long.compare(b.lastModified(), a.lastModified());
      }
    });
    long size = 0;
    for (File file : files)
    {
      size += file.length();
      if (size > sizeLimit || (dropExpired && isExpired(file)))
      {
        size -= file.length();
        file.delete();
      }
    }
  }

  private static boolean isExpired(File file)
  {
    try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
    {
      return in.readLong() <= System.currentTimeMillis();
    }
    catch (IOException e)
    {
      return true;
    }
  }

  private File fileOf(String key)
  {
    try
    {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
      StringBuilder name = new StringBuilder();
      for (byte b : digest)
      {
        name.append(String.format(Locale.US, "%02x", b));
      }
      return new File(folder, name.toString());
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}
