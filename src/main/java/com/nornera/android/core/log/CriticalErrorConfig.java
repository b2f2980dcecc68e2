package com.nornera.android.core.log;

/**
 * Where critical errors are uploaded; without an address they are only kept.
 */
public class CriticalErrorConfig
{
  private final String uploadUrl;

  public CriticalErrorConfig(String uploadUrl)
  {
    this.uploadUrl = uploadUrl;
  }

  public String getUploadUrl()
  {
    return uploadUrl;
  }
}
