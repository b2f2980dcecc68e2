/*
 * Drives CriticalErrorManager against a test server. Errors notified before start are held and
 * uploaded to the configured /errors URL only once start is called, together with the extra params
 * added earlier. freshProcess resets the manager's static state by reflection so that a start or
 * queued error from another test in the same process does not carry over. awaitUploads polls the
 * server's log to wait for the asynchronous uploads.
 */
package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.core.Environment;
import com.nornera.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CriticalErrorManagerTest
{
  private final Context context = RuntimeEnvironment.getApplication();
  private StandInServer server;

  @After
  public void stopServer()
  {
    server.stop();
  }

  /**
   * Polls every 50 ms for up to 400 rounds, about 20 seconds, until count uploads arrive. It then
   * waits 100 ms more so that an extra upload would show up and fail the exact count check.
   */
  private void awaitUploads(int count) throws InterruptedException
  {
    for (int i = 0; i < 400 && server.requests("/errors").size() < count; i++)
    {
      Thread.sleep(50);
    }
    Thread.sleep(100);
    assertEquals(count, server.requests("/errors").size());
  }

  /**
   * Puts the manager back to a fresh process: nothing started, nothing recorded.
   */
  public static void freshProcess() throws Exception
  {
    // field.get(null) reads the static holder; clearing started, uploading and items leaves the
    // manager not started, not uploading and with nothing queued.
    Field field = CriticalErrorManager.class.getDeclaredField("errors");
    field.setAccessible(true);
    Object errors = field.get(null);
    for (String flag : new String[]{"started", "uploading"})
    {
      Field state = errors.getClass().getDeclaredField(flag);
      state.setAccessible(true);
      state.set(errors, false);
    }
    Field items = errors.getClass().getDeclaredField("items");
    items.setAccessible(true);
    ((List<?>) items.get(errors)).clear();
  }

  @Test
  public void errorsRecordedBeforeStartAreUploadedOnStartWithTheParams() throws Exception
  {
    server = StandInServer.start();
    freshProcess();
    CriticalErrorManager.init(context, new CriticalErrorConfig(server.baseUrl() + "/errors"));
    CriticalErrorManager.addExtraParam(context, "app_id", "app-1");
    CriticalErrorManager.addExtraParam(context, "dev", true);
    CriticalErrorManager.notifyError("Tag", new IllegalStateException("broken"), Environment.CoreModulesManager.SDK, true);
    // The pause gives a premature upload time to happen; none may reach the server before start.
    Thread.sleep(200);
    assertTrue(server.requests("/errors").isEmpty());

    CriticalErrorManager.start(context);
    awaitUploads(1);
    JSONObject upload = server.requests("/errors").get(0).json();
    assertEquals("app-1", upload.getJSONObject("params").getString("app_id"));
    assertTrue(upload.getJSONObject("params").getBoolean("dev"));
    JSONObject error = upload.getJSONArray("errors").getJSONObject(0);
    assertEquals("SDK", error.getString("module"));
    assertEquals("IllegalStateException: broken", error.getString("message"));
    // The trailing true passed to notifyError shows up as critical in the upload.
    assertTrue(error.getBoolean("critical"));

    CriticalErrorManager.notifyError("Tag", new RuntimeException("later"), Environment.CoreModulesManager.STORAGE);
    awaitUploads(2);
    // After start, a new error is uploaded on its own: the second upload holds only this error,
    // not the earlier one again.
    assertEquals(1, server.requests("/errors").get(1).json().getJSONArray("errors").length());
  }
}
