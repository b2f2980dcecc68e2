/*
 * Checks Device's id helpers under Robolectric, where Google Play Services is absent: the
 * advertising id is null, so getAdOrDeviceId falls back to the ANDROID_ID set in secure settings,
 * and the development id is derived from that same value; a null or unhandled URI reports no
 * handler.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void idsFallBackToTheDeviceIdWithoutPlayServices() throws Exception
  {
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    String[] advertisingId = {"unset"};
    // The advertising id is read on a separate thread that is joined before the check.
    Thread worker = new Thread(() -> advertisingId[0] = Device.getGoogleAdvertisingId(context));
    worker.start();
    worker.join();
    assertNull(advertisingId[0]);
    assertEquals("device-1", Device.getAdOrDeviceId(context));
    // MD5 of "device-1", as a developer lists it for test ads.
    assertEquals("D111F50A599B0A9FE3EF9E1C6B68EC88", Device.getDevelopmentDeviceId(context));
    assertFalse(Device.canHandleIntentForUri(context, null));
    // No activity resolves this custom scheme, so the answer is false.
    assertFalse(Device.canHandleIntentForUri(context, "nornera-test://nothing"));
  }
}
