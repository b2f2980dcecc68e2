/*
 * Wraps an Android intent so it can be passed along as a location event.
 */
package com.nornera.android.location;

import android.content.Intent;
import android.support.annotation.NonNull;

public class IntentHolder implements LocationEvent
{
  private final Intent intent;

  public IntentHolder(@NonNull Intent intent)
  {
    this.intent = intent;
  }

  public Intent getIntent()
  {
    return intent;
  }
}
