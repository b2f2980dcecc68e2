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

  public String getClientId()
  {
    return clientId;
  }

  public String getClientSecret()
  {
    return clientSecret;
  }
}
