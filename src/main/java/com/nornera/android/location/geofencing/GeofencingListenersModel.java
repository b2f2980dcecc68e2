/*
 * Persists a map from category to listener class through PersistentJsonableModel, restoring it on
 * construction and saving after each change. parseToJSON writes an object whose "array" holds one
 * {"category", "listener"} pair per entry, storing the listener as its class name, and
 * parseFromJSON rebuilds the map by loading each class name with Class.forName.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofencingListenersModel extends PersistentJsonableModel
{

    private static final String TAG = Logger.makeTag(GeofencingListenersModel.class);
    @JsonableModel.JsonField(key = "listeners")
    @VisibleForTesting
    protected HashMap<String, Class<? extends GeofencingEventsListener>> listeners;


    GeofencingListenersModel(Context context)
    {
        super(0, false);
        restore(context);
        // Without a saved model the map can still be null after restore, so an empty map keeps
        // later put, get and keySet calls from failing.
        if (listeners == null)
        {
            listeners = new HashMap<>();
        }
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        try
        {
            JSONArray array = new JSONArray();
            Iterator<String> iterator = listeners.keySet().iterator();
            while (iterator.hasNext())
            {
                String category = iterator.next();
                JSONObject listenerJSON = new JSONObject();
                listenerJSON.put("category", category);
                listenerJSON.put("listener", listeners.get(category).getName());
                array.put(listenerJSON);
            }
            JSONObject json = new JSONObject();
            json.put("array", array);
            return json;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Invalid parsing of GeofencingEventsListeners", e);
        }
    }

    @Override
    public void parseFromJSON(JSONObject data) throws InvalidMappingException
    {
        try
        {
            // Starts a fresh map, so saved entries replace rather than merge, and one unloadable
            // class name or missing key fails the whole parse.
            listeners = new HashMap<>();
            JSONArray array = data.getJSONArray("array");
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject listenerJSON = array.getJSONObject(i);
                String category = listenerJSON.getString("category");
                String listenerClassString = listenerJSON.getString("listener");
                // The cast is unchecked, so the loaded class is not verified here to implement
                // GeofencingEventsListener.
                Class<? extends GeofencingEventsListener> listenerClass = (Class<? extends GeofencingEventsListener>) Class.forName(listenerClassString);
                listeners.put(category, listenerClass);
            }
        }
        catch (Exception e)
        {
            throw new InvalidMappingException("Invalid parsing of GeofencingEventsListeners", e);
        }

    }

    @Override
    public String getUniqueName()
    {
        return "com.nornera.android.location.VYPMR7UMDYXOIDEUDJT3";
    }

    @Override
    protected void onUpgrade(int currentVersion, String savedModelJson)
    {

    }

    @Override
    protected void onDowngrade(int currentVersion, String savedModelJson)
    {

    }

    /**
     * Each category maps to one listener; putting the same category again replaces the previous
     * class, and every change is saved at once.
     */
    void putListener(Context context, String category, Class<? extends GeofencingEventsListener> listenerClass)
    {
        listeners.put(category, listenerClass);
        save(context);
    }

    void removeListener(Context context, String category)
    {
        listeners.remove(category);
        save(context);
    }

    Class<? extends GeofencingEventsListener> getListener(String category)
    {
        return listeners.get(category);
    }

    /**
     * Returns the map's live key view, so later put or remove calls show through it;
     * GeofencingManager copies it into a new list before use.
     */
    Set<String> getCategories()
    {
        return listeners.keySet();
    }


}
