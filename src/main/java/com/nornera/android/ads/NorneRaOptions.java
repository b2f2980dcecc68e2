package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.ads.util.AdFlags;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoOptions;

/**
 * General options for the NorneRa SDK, including both Ads and Location funcionality.
 * Location options are forwarded to {@link com.nornera.android.location.InLocoOptions} when available.
 */
@SuppressLint("CommitPrefEdits")
public class NorneRaOptions{

    /**
     * The preferences file is named after this class, so renaming or moving the class loses stored
     * options.
     */
    private final static String PREFS_NAME = NorneRaOptions.class.getName();
    /**
     * Stored keys; changing any of them orphans values already saved on devices.
     */
    private final static String PREFS_LOGS_ENABLED = "com.nornera.android.ads.NorneRaOptions#LOGS_ENABLED";
    private final static String PREFS_DEVELOPMENT_ENABLED = "com.nornera.android.ads.NorneRaOptions#DEVELOPMENT";
    private final static String PREFS_ADS_KEY = "com.nornera.android.ads.NorneRaOptions#ADS_KEY";

    private final Context mContext;

    private static NorneRaOptions sInstance;

    /**
     * Wipes all stored options, including the Location ones, and replaces the shared instance.
     * Older references still read the same preferences.
     */
    public synchronized static NorneRaOptions newInstance(Context context){
        sInstance = new NorneRaOptions(context, true);
        return sInstance;
    }

    /**
     * Creates the instance lazily without clearing. Later calls ignore their context argument.
     */
    public synchronized static NorneRaOptions getInstance(Context context){

        if (sInstance == null) {
            sInstance = new NorneRaOptions(context, false);
        }

        return sInstance;
    }

    private NorneRaOptions(Context context, boolean clear)
    {
        // Keeps the application context, so the static instance holds no Activity.
        mContext = context.getApplicationContext();

        if(clear)
        {
            clear();
        }
    }

    /**
     * Controls if the SDK can print logs.
     *
     * @param isLogEnabled Printing logs.
     */
    public void setLogEnabled(boolean isLogEnabled)
    {
        // The local flag is stored even without the Location SDK; forwarding it is an extra step.
        getPrefsEntry(mContext).put(PREFS_LOGS_ENABLED, isLogEnabled).commit();
        if(AdFlags.isSdkAvailable())
        {
            InLocoOptions.getInstance(mContext).setLogEnabled(isLogEnabled);
        }
    }

    public boolean isLogEnabled()
    {
        // Logs default to enabled when nothing has been stored.
        return getPrefsEntry(mContext).getBoolean(PREFS_LOGS_ENABLED, true);
    }

    /**
     * Enables or disables location tracking.
     * Has no effect if the Location SDK is not available.
     *
     * @param isEnabled A flag that enables or disables location tracking.
     */
    public void setLocationTrackingEnabled(boolean isEnabled)
    {
        if(AdFlags.isSdkAvailable()){
            InLocoOptions.getInstance(mContext).setLocationTrackingEnabled(isEnabled);
        }
    }

    /**
     * Indicates if the user's location is being tracked.
     *
     * @return <code>true</code> if it's tracking or <code>false</code> if not.
     * @see #setLocationTrackingEnabled(boolean)
     */
    public boolean isLocationTrackingEnabled(){
        boolean locationTrackingEnabled = false;
        if(AdFlags.isSdkAvailable()){
            locationTrackingEnabled = InLocoOptions.getInstance(mContext).isLocationTrackingEnabled();
        }
        return locationTrackingEnabled;
    }

    /**
     * Indicates if the development flag is enabled or disabled.
     *
     * @return <code>true</code> if development is enabled, <code>false</code> otherwise.
     */
    public boolean isDevelopmentEnvironment(){
        // Defaults to false until setDevelopmentDevices has stored a value.
        return getPrefsEntry(mContext).getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
    }

    /**
     * Sets the development devices. If the current device is one of them, the development flag is enabled.
     *
     * @param devices Devices for which requests will be treated as development requests.
     */
    public void setDevelopmentDevices(String... devices)
    {
        // Every call overwrites the flag. A null list, an empty list or an empty device id stores
        // false, but the list is still forwarded as given.
        boolean isDevelopmentDevice = false;
        String deviceId = Device.getDevelopmentDeviceId(mContext);
        if(!Validator.isNullOrEmpty(deviceId) && devices != null)
        {
            for(String device : devices)
            {
                if(deviceId.equals(device))
                {
                    isDevelopmentDevice = true;
                    break;
                }
            }
        }
        getPrefsEntry(mContext).put(PREFS_DEVELOPMENT_ENABLED, isDevelopmentDevice).commit();
        if(AdFlags.isSdkAvailable())
        {
            InLocoOptions.getInstance(mContext).setDevelopmentDevices(devices);
        }
    }

    /**
     * Gets the Ads key that will be used to authenticate the user into the server.
     *
     * @return The Ads key that was saved or null if none.
     */
    public String getAdsKey()
    {
        // Returns null when no key has been stored.
        return getPrefsEntry(mContext).getString(PREFS_ADS_KEY, null);
    }

    /**
     * Sets the Ads key that will be used to authenticate all requests.
     * It is also used as the location key when the Location SDK is available.
     *
     * @param adsProductionKey The key to authenticate for all SDK's functionality.
     */
    public void setAdsKey(String adsProductionKey)
    {
        // The same key also becomes the location key.
        getPrefsEntry(mContext).put(PREFS_ADS_KEY, adsProductionKey).commit();
        if(AdFlags.isSdkAvailable()){
            InLocoOptions.getInstance(mContext).setLocationKey(adsProductionKey);
        }
    }

    /**
     * Sets the maximum amount of memory allowed for the general cache storage.
     *
     * @param bytesLength The number of bytes allowed to be allocated for cache storage.
     */
    public void setGeneralCacheSize(long bytesLength)
    {
        if(AdFlags.isSdkAvailable())
        {
            InLocoOptions.getInstance(mContext).setGeneralCacheSize(bytesLength);
        } else
        {
            DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
        }
    }

    /**
     * Gets value of the maximum amount of memory allowed for used in InLoco's cache storage.
     *
     * @return The number of bytes allowed to be used or <code>-1</code> if not available.
     */
    public long getGeneralCacheSize()
    {
        // -1 means the Location SDK is absent, not an unlimited cache.
        long bytesLength = -1;
        if(AdFlags.isSdkAvailable())
        {
            bytesLength = InLocoOptions.getInstance(mContext).getGeneralCacheSize();
        } else
        {
            DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
        }
        return bytesLength;
    }

    /**
     * Sets the maximum amount of memory allowed for the files cache storage.
     *
     * @param bytesLength The number of bytes allowed to be allocated for cache storage.
     */
    public void setFilesCacheSize(long bytesLength)
    {
        if(AdFlags.isSdkAvailable())
        {
            InLocoOptions.getInstance(mContext).setFilesCacheSize(bytesLength);
        } else
        {
            DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
        }
    }

    /**
     * Gets value of the maximum amount of memory allowed for the files cache storage.
     *
     * @return The number of bytes allowed to be used or <code>-1</code> if not available.
     */
    public long getFilesCacheSize()
    {
        // Uses the same -1 value as the general cache when the SDK is absent.
        long bytesLength = -1;
        if(AdFlags.isSdkAvailable())
        {
            bytesLength = InLocoOptions.getInstance(mContext).getFilesCacheSize();
        } else
        {
            DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
        }
        return bytesLength;
    }

    private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
    }

    /**
     *  Clears the stored options, including the Location options when available.
     */
    public void clear()
    {
        // Unlike reset, this keeps the shared instance.
        getPrefsEntry(mContext).clear();
        if(AdFlags.isSdkAvailable())
        {
            InLocoOptions.getInstance(mContext).clear();
        }
    }

    /**
     *  Resets the NorneRaOptions to an initial state.
     *
     *  Removes Preferences, resets the Location options when available and drops the current instance.
     */
    public static void reset(Context context)
    {
        getPrefsEntry(context).clear();
        if(AdFlags.isSdkAvailable())
        {
            InLocoOptions.reset(context);
        }
        // The next getInstance builds a fresh instance without clearing again.
        sInstance = null;
    }
}
