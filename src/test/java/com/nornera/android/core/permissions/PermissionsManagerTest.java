/*
 * Tests PermissionsManager's request flow on a Robolectric activity. A request is issued from a
 * background thread and the main looper is drained. The test then reads the permission request the
 * activity started for result and feeds back a system answer. Results reach the listener in order
 * as maps from permission to PermissionResult, collected in results.
 */
package com.nornera.android.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest
{
  private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
  private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
  /**
   * The intent extras the platform uses for a permission request's names and grant results; answer
   * fills both so the manager reads the reply as the system's.
   */
  private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
  private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final List<HashMap<String, PermissionResult>> results = new ArrayList<>();
  /**
   * Each listener call appends its map, so results.get(n) is the n-th completed request.
   */
  private final PermissionsListener listener = results::add;

  private void request(boolean askIfDenied, String... permissions) throws InterruptedException
  {
    // Callers ask from any thread.
    Thread caller = new Thread(() -> PermissionsManager.getInstance().requestPermissions(activity, permissions, askIfDenied, listener));
    // Joining ensures the request call has returned before the main looper is idled, so anything
    // the manager posted to the main thread runs before the checks.
    caller.start();
    caller.join();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The permissions the system was asked to show, or null when it was not asked. */
  private String[] asked()
  {
    // Peeking leaves the started request in place, so answer can still take it with
    // getNextStartedActivityForResult.
    Intent request = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
        : shadowOf(activity).peekNextStartedActivityForResult().intent;
    return request == null ? null : request.getStringArrayExtra(NAMES);
  }

  /** The system's answer to the last request. */
  private void answer(int... grants)
  {
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    // Replies with RESULT_OK, echoing the asked names and pairing each with the grant code at the
    // same position.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
        .putExtra(NAMES, request.getStringArrayExtra(NAMES)).putExtra(RESULTS, grants));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void grantedPermissionsAnswerWithoutAskingAndTheRestAreAsked() throws Exception
  {
    shadowOf(activity.getApplication()).grantPermissions(COARSE);
    request(true, FINE, COARSE);
    // COARSE is already granted, so only FINE goes into the system request, and no result is
    // delivered until that request is answered.
    assertArrayEquals(new String[]{FINE}, asked());
    assertTrue(results.isEmpty());

    answer(PackageManager.PERMISSION_GRANTED);
    assertEquals(1, results.size());
    assertTrue(results.get(0).get(FINE).isAuthorized());
    assertTrue(results.get(0).get(FINE).wasAsked());
    assertTrue(results.get(0).get(COARSE).isAuthorized());
    assertFalse(results.get(0).get(COARSE).wasAsked());
    // Once answered, no fragment remains on the activity.
    assertTrue(activity.getFragmentManager().getFragments().isEmpty());
  }

  @Test
  public void aDeniedPermissionIsAskedAgainOnlyWhenTheCallerSaysSo() throws Exception
  {
    request(true, FINE);
    answer(PackageManager.PERMISSION_DENIED);
    assertFalse(results.get(0).get(FINE).isAuthorized());

    request(false, FINE);
    // With askIfDenied false after a denial, the system is not asked and the result arrives at
    // once, marked as neither authorized nor asked.
    assertNull(asked());
    assertFalse(results.get(1).get(FINE).isAuthorized());
    assertFalse(results.get(1).get(FINE).wasAsked());

    // With askIfDenied true the denied permission is asked again, and this time it is granted.
    request(true, FINE);
    answer(PackageManager.PERMISSION_GRANTED);
    assertTrue(results.get(2).get(FINE).isAuthorized());
  }
}
