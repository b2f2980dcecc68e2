/*
 * Asks for runtime permissions and reports one result per permission, always on the main thread.
 * requestPermissions first settles what it can without a dialog: permissions already granted,
 * every permission below Android M, and remembered denials when askIfDenied is false. If nothing
 * is left to ask, the listener is posted at once. Otherwise the call stores a pending request
 * under a small id and adds a view-less PermissionsFragment that asks for the rest. The fragment's
 * result comes back through the singleton, which records denials in a preferences file, merges the
 * answers and calls the listener.
 */
package com.nornera.android.core.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the user for runtime permissions through the given Activity, from any thread. A permission
 * the user denied before is asked for again only when the caller says so.
 */
public final class PermissionsManager
{
  private static final PermissionsManager INSTANCE = new PermissionsManager();
  private static final String DENIED_PREFERENCES = "com.nornera.android.core.permissions.denied";
  private static final String FRAGMENT_TAG = "com.nornera.android.core.permissions";

  /**
   * Supplies the ids that serve as the fragments' request codes.
   */
  private final AtomicInteger requestIds = new AtomicInteger();
  /**
   * Written on the caller's thread and read on the main thread, so it must be concurrent.
   */
  private final Map<Integer, PendingRequest> pendingRequests = new ConcurrentHashMap<>();

  private PermissionsManager()
  {
  }

  public static PermissionsManager getInstance()
  {
    return INSTANCE;
  }

  /**
   * Whether the permission is granted to the app.
   */
  public boolean isPermissionEnabled(Context context, String permission)
  {
    return Validator.isPermissionEnabled(context, permission);
  }

  /**
   * Asks for the permissions not granted yet; the listener then gets a result for each one.
   *
   * @param askIfDenied whether to ask again for a permission the user denied before
   */
  public void requestPermissions(final Activity activity, String[] permissions, boolean askIfDenied,
      final PermissionsListener listener)
  {
    final HashMap<String, PermissionResult> results = new HashMap<>();
    final List<String> toAsk = new ArrayList<>();
    // Maps each permission to whether the user denied it the last time it was asked.
    SharedPreferencesManager.Entry denied = SharedPreferencesManager.getInstance(activity).getEntry(DENIED_PREFERENCES);
    for (String permission : permissions)
    {
      if (isPermissionEnabled(activity, permission))
      {
        results.put(permission, new PermissionResult(true, false));
      }
      else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
          || (!askIfDenied && denied.getBoolean(permission, false)))
      {
        // Such a permission is reported as not granted and not asked.
        results.put(permission, new PermissionResult(false, false));
      }
      else
      {
        toAsk.add(permission);
      }
    }

    final Handler main = new Handler(Looper.getMainLooper());
    if (toAsk.isEmpty())
    {
      // Posting keeps the callback on the main thread in this path too.
      main.post(new Runnable()
      {
        @Override
        public void run()
        {
          listener.onPermissionRequestCompleted(results);
        }
      });
      return;
    }

    // The mask keeps ids in 0 to 255, so they wrap: the 256th request gets 0 and the 257th gets 1.
    final int requestId = requestIds.incrementAndGet() & 0xff;
    // Stored before the fragment exists so the result can find it.
    pendingRequests.put(requestId, new PendingRequest(results, listener));
    main.post(new Runnable()
    {
      @Override
      public void run()
      {
        Bundle arguments = new Bundle();
        arguments.putStringArray(PermissionsFragment.PERMISSIONS, toAsk.toArray(new String[0]));
        arguments.putInt(PermissionsFragment.REQUEST_ID, requestId);
        PermissionsFragment fragment = new PermissionsFragment();
        fragment.setArguments(arguments);
        // The id in the tag keeps fragments of parallel requests apart; allowing state loss lets
        // the add go through after the Activity saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG + requestId)
            .commitAllowingStateLoss();
      }
    });
  }

  private void onRequestPermissionsResult(Context context, int requestId, String[] permissions, int[] grantResults)
  {
    PendingRequest request = pendingRequests.remove(requestId);
    if (request == null)
    {
      // An id with no pending entry, such as one already answered, is dropped silently.
      return;
    }
    SharedPreferencesManager.Entry denied = SharedPreferencesManager.getInstance(context).getEntry(DENIED_PREFERENCES);
    for (int i = 0; i < permissions.length; i++)
    {
      // A missing grant entry counts as a denial.
      boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
      // A grant resets the flag, so only the latest answer decides whether later calls skip the
      // permission.
      denied.put(permissions[i], !granted).commit();
      // Fills in the map that already holds the results settled without asking.
      request.results.put(permissions[i], new PermissionResult(granted, true));
    }
    request.listener.onPermissionRequestCompleted(request.results);
  }

  private static final class PendingRequest
  {
    final HashMap<String, PermissionResult> results;
    final PermissionsListener listener;

    PendingRequest(HashMap<String, PermissionResult> results, PermissionsListener listener)
    {
      this.results = results;
      this.listener = listener;
    }
  }

  /**
   * A fragment without a view that asks for the permissions and hands the answer back.
   */
  public static final class PermissionsFragment extends Fragment
  {
    static final String PERMISSIONS = "permissions";
    static final String REQUEST_ID = "request_id";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // A fragment recreated from saved state does not ask a second time.
      if (savedInstanceState == null)
      {
        requestPermissions(getArguments().getStringArray(PERMISSIONS), getArguments().getInt(REQUEST_ID));
      }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
      // The request code is the manager's id; the fragment then removes itself.
      INSTANCE.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
      getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }
}
