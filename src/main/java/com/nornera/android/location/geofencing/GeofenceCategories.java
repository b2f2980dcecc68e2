/*
 * Holds the set of geofence category names and persists it as JSON through the parent model's
 * restore and save. The constructor restores saved state and falls back to an empty set, so the
 * mutators never see a null set. Each mutator is synchronized, saves after changing the set, and
 * returns whether the set changed; the geofencing manager uses that result to decide whether to
 * refresh geofences.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;
import com.nornera.android.core.util.Validator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GeofenceCategories extends PersistentJsonableModel
{

    private static final String LOG_TAG = Logger.makeTag(GeofenceCategories.class);

    @JsonableModel.JsonField(key = "categories")
    private Set<String> categories;

    GeofenceCategories(Context ctx)
    {
        super(0, false);
        restore(ctx);
        // If restore leaves the field null, as when nothing has been saved yet, start from an
        // empty set.
        if (categories == null)
        {
            categories = new HashSet<>();
        }
    }

    synchronized boolean setCategories(Context context, Collection<String> categories)
    {
        // Matching size plus full membership counts as unchanged, so nothing is written and false
        // tells the caller no refresh is needed.
        if (categories.size() == this.categories.size() && this.categories.containsAll(categories))
        {
            return false;
        }

        this.categories.clear();
        this.categories.addAll(categories);
        save(context);
        return true;
    }

    synchronized boolean addCategory(Context context, String category)
    {
        Validator.notNullNorEmpty(category, "Geofence Category");

        // Set.add returns false for a duplicate, but the set is saved either way.
        boolean added = categories.add(category);
        save(context);
        return added;
    }

    public synchronized boolean removeCategory(Context context, String category)
    {
        Validator.notNullNorEmpty(category, "Geofence Category");

        // Only an actual removal triggers a save.
        if (categories.contains(category))
        {
            categories.remove(category);
            save(context);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public String getUniqueName()
    {
        return "com.nornera.android.location.0pFECo4CqmIKrEBFmDUQ";
    }

    @Override
    protected void onUpgrade(int oldVersion, String lastSavedModelJson)
    {

    }

    @Override
    protected void onDowngrade(int newVersion, String lastSavedModelJson)
    {

    }

    public synchronized boolean isEmpty()
    {
        return categories.isEmpty();
    }


    public synchronized Set<String> getCategories()
    {
        // Returns the live set held by this model, so callers see later changes made through the
        // mutators.
        return categories;
    }
}
