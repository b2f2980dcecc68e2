package com.nornera.android.core.communication;

import java.io.Serializable;

/**
 * An app's credentials: its client id and secret.
 */
public class AuthenticationId implements Serializable
{
  private static final long serialVersionUID = 5300432389624614237L;

  private final String clientId;
  private final String clientSecret;

  public AuthenticationId(String clientId, String clientSecret)
  {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  /**
   * The credentials an app key holds, written as "client id:client secret"; null for a key without
   * both parts.
   */
  public static AuthenticationId fromKey(String key)
  {
    int separator = key != null ? key.indexOf(':') : -1;
    if (separator <= 0 || separator == key.length() - 1)
    {
      return null;
    }
    return new AuthenticationId(key.substring(0, separator), key.substring(separator + 1));
  }

  public String getClientId()
  {
    return clientId;
  }

  public String getClientSecret()
  {
    return clientSecret;
  }
}
