package com.nornera.android.location.private_;

import com.nornera.android.location.models.SerializableAddress;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The addresses geocoded lately, by their coordinates rounded to about 10 metres. The least
 * recently used go first once the cache is full.
 */
public class AddressCache
{
    private static final int MAX_ENTRIES = 50;

    private final Map<String, SerializableAddress> addresses = new LinkedHashMap<String, SerializableAddress>(16, 0.75f, true)
    {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SerializableAddress> eldest)
        {
            return size() > MAX_ENTRIES;
        }
    };

    public synchronized SerializableAddress get(double latitude, double longitude)
    {
        return addresses.get(key(latitude, longitude));
    }

    public synchronized void put(SerializableAddress address, double latitude, double longitude)
    {
        addresses.put(key(latitude, longitude), address);
    }

    private static String key(double latitude, double longitude)
    {
        return String.format(Locale.US, "%.4f,%.4f", latitude, longitude);
    }
}
