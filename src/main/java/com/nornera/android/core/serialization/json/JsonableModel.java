package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A model whose {@link JsonField} fields, its own and inherited, private ones included, map to and
 * from a JSON object. Fields may be numbers, booleans, strings, sets or lists of strings, or JSON
 * values.
 */
public class JsonableModel
{
  /**
   * Maps a field to the JSON key; a required key missing from the JSON fails the mapping.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface JsonField
  {
    String key();

    boolean required() default false;
  }

  /**
   * This model as a JSON object; null fields are left out.
   */
  public JSONObject parseToJSON() throws InvalidMappingException
  {
    JSONObject json = new JSONObject();
    try
    {
      for (Field field : getJsonFields())
      {
        Object value = field.get(this);
        json.put(field.getAnnotation(JsonField.class).key(),
            value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
      }
    }
    catch (IllegalAccessException | JSONException e)
    {
      throw new InvalidMappingException("Could not map " + getClass().getSimpleName() + " to JSON", e);
    }
    return json;
  }

  /**
   * Sets this model's fields from the JSON object; a field whose key is absent keeps its value.
   *
   * @throws InvalidMappingException when a required key is absent or a value has the wrong type
   */
  public void parseFromJSON(JSONObject json) throws InvalidMappingException
  {
    for (Field field : getJsonFields())
    {
      JsonField annotation = field.getAnnotation(JsonField.class);
      if (!json.has(annotation.key()))
      {
        if (annotation.required())
        {
          throw new InvalidMappingException("Missing required key " + annotation.key());
        }
        continue;
      }
      try
      {
        field.set(this, convert(json.get(annotation.key()), field.getType()));
      }
      catch (IllegalAccessException | JSONException | ClassCastException | IllegalArgumentException e)
      {
        throw new InvalidMappingException("Invalid value for key " + annotation.key(), e);
      }
    }
  }

  private static Object convert(Object value, Class<?> type) throws JSONException
  {
    if (value == JSONObject.NULL)
    {
      return null;
    }
    if (type == long.class || type == Long.class)
    {
      return ((Number) value).longValue();
    }
    if (type == int.class || type == Integer.class)
    {
      return ((Number) value).intValue();
    }
    if (type == double.class || type == Double.class)
    {
      return ((Number) value).doubleValue();
    }
    if (type == float.class || type == Float.class)
    {
      return ((Number) value).floatValue();
    }
    if (type == boolean.class || type == Boolean.class)
    {
      return (Boolean) value;
    }
    if (type == String.class)
    {
      return (String) value;
    }
    if (type.isAssignableFrom(HashSet.class) || type.isAssignableFrom(ArrayList.class))
    {
      JSONArray array = (JSONArray) value;
      Collection<String> items = type.isAssignableFrom(HashSet.class) ? new HashSet<String>() : new ArrayList<String>();
      for (int i = 0; i < array.length(); i++)
      {
        items.add(array.getString(i));
      }
      return items;
    }
    return type.cast(value);
  }

  private List<Field> getJsonFields()
  {
    List<Field> fields = new ArrayList<>();
    for (Class<?> cls = getClass(); cls != null && cls != JsonableModel.class; cls = cls.getSuperclass())
    {
      for (Field field : cls.getDeclaredFields())
      {
        if (field.isAnnotationPresent(JsonField.class))
        {
          field.setAccessible(true);
          fields.add(field);
        }
      }
    }
    return fields;
  }
}
