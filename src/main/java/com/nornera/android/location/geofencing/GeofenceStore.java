package com.nornera.android.location.geofencing;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The geofences registered for monitoring, by id, and the state of each one the device is inside,
 * kept in a file across restarts. Every method may be called from any thread; a file that can't be
 * read or written is reported to the error handler.
 */
class GeofenceStore
{
    private static final String FILE_NAME = "nornera_geofence_store";

    private final File file;
    private final Thread.UncaughtExceptionHandler errorHandler;
    private final Map<String, SimpleGeofence> geofences = new LinkedHashMap<>();
    private GeofenceStateMap states = new GeofenceStateMap();

    GeofenceStore(Context context, Thread.UncaughtExceptionHandler errorHandler)
    {
        this.file = new File(context.getFilesDir(), FILE_NAME);
        this.errorHandler = errorHandler;
        load();
    }

    synchronized Collection<SimpleGeofence> getRegisteredGeofences()
    {
        return new ArrayList<>(geofences.values());
    }

    Collection<SimpleGeofence> getStoredGeofences()
    {
        return getRegisteredGeofences();
    }

    Collection<SimpleGeofence> getGeofences()
    {
        return getRegisteredGeofences();
    }

    synchronized Collection<SimpleGeofence> getGeofencesByCategory(String category)
    {
        List<SimpleGeofence> found = new ArrayList<>();
        for (SimpleGeofence geofence : geofences.values())
        {
            if (category.equals(geofence.category))
            {
                found.add(geofence);
            }
        }
        return found;
    }

    synchronized Collection<SimpleGeofence> findByIds(Collection<String> ids)
    {
        List<SimpleGeofence> found = new ArrayList<>();
        for (String id : ids)
        {
            if (geofences.containsKey(id))
            {
                found.add(geofences.get(id));
            }
        }
        return found;
    }

    /**
     * Adds the geofences, replacing any stored under the same ids.
     */
    synchronized void saveGeofences(Collection<SimpleGeofence> added)
    {
        for (SimpleGeofence geofence : added)
        {
            geofences.put(geofence.id, geofence);
        }
        persist();
    }

    /**
     * Removes the geofences and their states.
     */
    synchronized void removeGeofences(Collection<SimpleGeofence> removed)
    {
        for (SimpleGeofence geofence : removed)
        {
            geofences.remove(geofence.id);
            states.remove(geofence);
        }
        persist();
    }

    /**
     * A copy of the states, to change and save back.
     */
    synchronized GeofenceStateMap getStates()
    {
        GeofenceStateMap copy = new GeofenceStateMap();
        for (Map.Entry<String, GeofenceState> entry : states.asMap().entrySet())
        {
            GeofenceState state = entry.getValue();
            copy.asMap().put(entry.getKey(), new GeofenceState(state.enterTime, state.lastPollTime, state.isDwelling));
        }
        return copy;
    }

    /**
     * Stores the given states, keeping those of the other geofences.
     */
    synchronized void saveStates(GeofenceStateMap changed)
    {
        states.putAll(changed);
        persist();
    }

    synchronized void removeStates(Collection<SimpleGeofence> left)
    {
        for (SimpleGeofence geofence : left)
        {
            states.remove(geofence);
        }
        persist();
    }

    @SuppressWarnings("unchecked")
    private void load()
    {
        if (!file.isFile())
        {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            for (SimpleGeofence geofence : (List<SimpleGeofence>) in.readObject())
            {
                geofences.put(geofence.id, geofence);
            }
            states = (GeofenceStateMap) in.readObject();
        }
        catch (IOException | ClassNotFoundException | ClassCastException e)
        {
            errorHandler.uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Writes a new file and moves it in place, so a store that loads meanwhile (that of the next
     * service) never reads a file half written.
     */
    private void persist()
    {
        try
        {
            File written = File.createTempFile(FILE_NAME, null, file.getParentFile());
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(written)))
            {
                out.writeObject(new ArrayList<>(geofences.values()));
                out.writeObject(states);
            }
            if (!written.renameTo(file))
            {
                throw new IOException("Can't replace " + file);
            }
        }
        catch (IOException e)
        {
            errorHandler.uncaughtException(Thread.currentThread(), e);
        }
    }
}
