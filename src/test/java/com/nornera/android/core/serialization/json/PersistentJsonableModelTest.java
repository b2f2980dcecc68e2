/*
 * Tests PersistentJsonableModel through Base and Model. Base maps a required private timestamp and
 * records its upgrade and downgrade callbacks. Model adds a set field and a string field. Both use
 * the unique name "test-model", so saves in a test share that name. The tests cover JSON mapping,
 * save and restore by default and explicit keys, version mismatch, expiry through getValidateTime,
 * and the SDK version given to PersistentJsonableManager.init.
 */
package com.nornera.android.core.serialization.json;

import android.content.Context;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PersistentJsonableModelTest
{
  private final Context context = RuntimeEnvironment.getApplication();

  static class Base extends PersistentJsonableModel
  {
    @JsonField(key = "timestamp", required = true)
    private long timestamp;

    String upgradedFrom;
    /**
     * Returned by getValidateTime; tests set it to -1 to make a saved model count as expired.
     */
    long validateTime = 60_000;

    Base(int version, boolean expires)
    {
      super(version, expires);
    }

    @Override
    public String getUniqueName()
    {
      return "test-model";
    }

    @Override
    public long getValidateTime()
    {
      return validateTime;
    }

    @Override
    protected void onUpgrade(int savedVersion, String savedModelJson)
    {
      // Records both the saved version and the saved JSON, so a test can check it gets a string
      // like "2 {...}".
      upgradedFrom = savedVersion + " " + savedModelJson;
    }

    @Override
    protected void onDowngrade(int savedVersion, String savedModelJson)
    {
      upgradedFrom = "down " + savedVersion;
    }
  }

  static class Model extends Base
  {
    @JsonField(key = "categories")
    private Set<String> categories;

    @JsonField(key = "name")
    String name = "kept";

    Model(int version)
    {
      super(version, true);
    }
  }

  @Test
  public void mapsOwnInheritedAndPrivateFieldsAndRequiresRequiredKeys() throws Exception
  {
    Model model = new Model(1);
    model.parseFromJSON(new JSONObject("{\"timestamp\":12,\"categories\":[\"a\",\"b\"]}"));
    assertEquals(12, ((Base) model).timestamp);
    assertEquals(new HashSet<>(Arrays.asList("a", "b")), model.categories);
    // name is absent from the JSON, so its initial value stays.
    assertEquals("kept", model.name);

    JSONObject json = model.parseToJSON();
    assertEquals(12, json.getLong("timestamp"));
    assertEquals(2, json.getJSONArray("categories").length());

    try
    {
      // A missing required key makes parsing throw InvalidMappingException.
      new Model(1).parseFromJSON(new JSONObject("{\"name\":\"x\"}"));
      fail("timestamp is required");
    }
    catch (InvalidMappingException expected)
    {
    }
  }

  @Test
  public void restoresOnlyAValidModelOfItsOwnVersion() throws Exception
  {
    Model saved = new Model(2);
    saved.parseFromJSON(new JSONObject("{\"timestamp\":5,\"categories\":[\"c\"],\"name\":\"n\"}"));
    // The model is saved under an explicit key containing a slash and a space, and under the
    // default key; each restores separately.
    assertTrue(saved.save(context, "ad/unit 1"));
    assertTrue(saved.save(context));

    Model restored = new Model(2);
    assertTrue(restored.restore(context, "ad/unit 1"));
    assertEquals("n", restored.name);
    assertEquals(new HashSet<>(Arrays.asList("c")), restored.categories);
    // A key with nothing saved under it restores false.
    assertFalse(new Model(2).restore(context, "other key"));

    Model newer = new Model(3);
    // A model saved at version 2 and restored at version 3 fails to restore: onUpgrade gets
    // version 2 and the saved JSON, and no field is filled, so categories stays null. A version 1
    // model gets onDowngrade with 2 instead.
    assertFalse(newer.restore(context));
    assertTrue(newer.upgradedFrom.startsWith("2 {"));
    assertNull(newer.categories);
    Model older = new Model(1);
    assertFalse(older.restore(context));
    assertEquals("down 2", older.upgradedFrom);

    Model expired = new Model(2);
    expired.validateTime = -1;
    // The expired restore fails, and afterwards even a fresh model with the normal 60 000 ms
    // validate time cannot restore, so the stale save is not kept.
    assertFalse(expired.restore(context));
    assertFalse(new Model(2).restore(context));

    Base lasting = new Base(0, false);
    lasting.validateTime = -1;
    // A model built with expires false restores even with validateTime -1.
    assertTrue(lasting.save(context, "k"));
    assertTrue(lasting.restore(context, "k"));
  }

  @Test
  public void anotherSdkVersionDropsSavedModels()
  {
    // Re-initialising with the same version 1 keeps the saved model; switching to 2 makes it
    // unrestorable.
    PersistentJsonableManager.init(context, 1);
    new Base(0, false).save(context);
    PersistentJsonableManager.init(context, 1);
    assertTrue(new Base(0, false).restore(context));
    PersistentJsonableManager.init(context, 2);
    assertFalse(new Base(0, false).restore(context));
  }
}
