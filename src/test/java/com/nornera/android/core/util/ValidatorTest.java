/*
 * Checks Validator's two kinds of checks, those that return nothing and throw an unchecked
 * exception on a bad value and those that answer with a boolean, plus its permission checks
 * against Robolectric's shadow application and package manager.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest
{
  private final Application context = RuntimeEnvironment.getApplication();

  @Test
  public void throwingChecksThrowUncheckedOnlyOnBadValues()
  {
    Validator.notNull("value", "name");
    Validator.notNullNorEmpty("value", "name");
    // libraryDependencies passes in this test setup without throwing.
    Validator.libraryDependencies();
    for (Runnable check : new Runnable[]{
        () -> Validator.notNull(null, "name"),
        () -> Validator.notNullNorEmpty("", "name"),
        () -> Validator.notMainThread("on main")})
    {
      try
      {
        check.run();
        fail();
      }
      catch (RuntimeException expected)
      {
      }
    }
  }

  @Test
  public void answeringChecks()
  {
    assertTrue(Validator.isNullOrEmpty((String) null));
    assertFalse(Validator.isNullOrEmpty("a"));
    assertTrue(Validator.isNullOrEmpty(Collections.emptySet()));
    assertTrue(Validator.isValidSDKVersion());

    assertTrue(Validator.isValidHttpUrl("https://ads.test/path?q=1"));
    assertFalse(Validator.isValidHttpUrl("ftp://ads.test/file"));
    // A scheme with no host is rejected, as are a non-http scheme and null.
    assertFalse(Validator.isValidHttpUrl("http://"));
    assertFalse(Validator.isValidHttpUrl(null));
  }

  @Test
  public void permissionsAreEnabledWhenGrantedAndGrantableWhenDeclared()
  {
    String permission = Manifest.permission.READ_CONTACTS;
    // Enabled means granted at run time, which stays false until the shadow grants it.
    assertFalse(Validator.isPermissionEnabled(context, permission));
    shadowOf(context).grantPermissions(permission);
    assertTrue(Validator.isPermissionEnabled(context, permission));

    // Grantable means declared in the package: it is still false after the grant, until the
    // permission is added to requestedPermissions.
    assertFalse(Validator.isPermissionGrantable(context, permission));
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
        .requestedPermissions = new String[]{permission};
    assertTrue(Validator.isPermissionGrantable(context, permission));
  }
}
