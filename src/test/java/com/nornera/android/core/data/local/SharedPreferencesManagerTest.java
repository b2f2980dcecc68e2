/*
 * Checks that an entry looked up by file name stores and reads back strings, longs, ints and
 * booleans, that a second lookup of the same name sees the committed values while another name
 * does not, and that clear alone removes values from the underlying SharedPreferences file.
 */
package com.nornera.android.core.data.local;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest
{
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void entriesKeepTypedValuesPerFileAndClearPersistsByItself()
  {
    SharedPreferencesManager.Entry entry = SharedPreferencesManager.getInstance(context).getEntry("a");
    entry.put("s", "text").commit();
    // 5 000 000 000 is beyond int range, so it only reads back intact if it is stored as a long.
    entry.put("l", 5_000_000_000L).commit();
    entry.put("i", 7).commit();
    entry.put("b", true).commit();

    SharedPreferencesManager.Entry same = SharedPreferencesManager.getInstance(context).getEntry("a");
    assertEquals("text", same.getString("s", null));
    assertEquals(5_000_000_000L, same.getLong("l", 0));
    assertEquals(7, same.getInt("i", 0));
    assertTrue(same.getBoolean("b", false));
    assertFalse(SharedPreferencesManager.getInstance(context).getEntry("b").getBoolean("b", false));

    entry.clear();
    // Reading the platform file "a" directly with a default shows the clear took effect without a
    // commit call.
    assertEquals("gone", context.getSharedPreferences("a", Context.MODE_PRIVATE).getString("s", "gone"));
  }
}
