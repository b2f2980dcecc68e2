package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.private_.AdRequestConfig;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import org.json.JSONObject;

public abstract class AdCacheModel extends PersistentJsonableModel
{

  /**
   * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. This exceeds the int maximum of 2,147,483,647, so
   * the long suffix is needed to avoid overflow.
   */
  private final long validityPeriod = 30 * 24 * 60 * 60 * 1000l; // 30 days in millis

  public AdCacheModel(int version)
  {
    super(version);
  }

  public AdCacheModel(int version, JSONObject jsonObject) throws InvalidMappingException
  {
    super(version);
    // Parsing happens in the constructor, so a mapping failure means no instance is created. The
    // timestamp field is declared required.
    parseFromJSON(jsonObject);
  }

  @JsonableModel.JsonField (key = "timestamp", required = true)
  @VisibleForTesting (otherwise = VisibleForTesting.PRIVATE)
  public long timestamp;

  /**
   * Gets the timestamp of this model
   *
   * @return The value in millis since epoch
   */
  long getTimestamp()
  {
    return timestamp;
  }

  @Override
  public boolean save(Context context, String key)
  {
    return super.save(context, key);
  }

  @Override
  public boolean restore(Context context, String key)
  {
    return super.restore(context, key);
  }

  @Override
  public long getValidateTime()
  {
    return validityPeriod;
  }

  /**
   * Builds the cache key
   *
   * @param context The {@link Context} used to get the client id
   * @param settings The {@link AdRequestConfig} the key is built from
   * @return The cache key
   */
  public static String buildCacheKey(Context context, AdRequestConfig settings)
  {
    // The parts are joined with no separator. For example, ad unit "u1" with suffix "s" gives
    // "u1s". Without an ad unit, the client id and ad type stand in for it.
    if(settings.getAdUnitId() != null)
    {
      return settings.getAdUnitId() + settings.getSuffix();
    }
    else
    {
      return AuthenticationHolder.getAuthenticationId(context).getClientId() + settings.getAdType() + settings.getSuffix();
    }

  }
}
