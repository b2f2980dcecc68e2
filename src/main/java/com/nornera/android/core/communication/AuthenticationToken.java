package com.nornera.android.core.communication;

/**
 * An access token that authenticates a request.
 */
public class AuthenticationToken
{
  private final String accessToken;

  public AuthenticationToken(String accessToken)
  {
    this.accessToken = accessToken;
  }

  public String getAccessToken()
  {
    return accessToken;
  }
}
