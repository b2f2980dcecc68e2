package com.nornera.android.core.permissions;

import java.util.HashMap;

/**
 * Receives the outcome of a permission request.
 */
public interface PermissionsListener
{
  /**
   * Called once, on the main thread, with a result for every permission requested.
   */
  void onPermissionRequestCompleted(HashMap<String, PermissionResult> results);
}
