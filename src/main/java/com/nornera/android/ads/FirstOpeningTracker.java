/*
 * Reports the application's first opening on this device to the server once, and remembers success
 * as a shared-preferences flag. track builds an instance, through a factory registered with
 * FactoryManager when there is one, and calls sendFirstOpening. That method reads the flag and
 * sends an ad event only while the flag is unset. Only the success callback stores the flag, so a
 * failed request leaves it unset and the next track call sends again. The constructor stores the
 * context in AppContext, which every later method reads, so construction must come first.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;

/**
 * FirstOpeningTracker responsible for reporting only the first opening of the application on the device.
 */
public class FirstOpeningTracker
{

    private static final String logTag = Logger.makeTag(FirstOpeningTracker.class);

    private String prefsKey;

    private static FirstOpeningTracker getInstance(Context context){
        // A registered factory must be a ContextConstructor or the cast fails; with none
        // registered, the package-private constructor is used.
        Factories.ContextConstructor factory = (Factories.ContextConstructor) FactoryManager.getFactory(FirstOpeningTracker.class);
        return factory != null ? (FirstOpeningTracker) factory.newInstance(context) : new FirstOpeningTracker(context);
    }

    @VisibleForTesting
    FirstOpeningTracker(Context context)
    {
        AppContext.set(context);
        // The key joins the package name and the ad-or-device id, so if that id changes the flag
        // reads as unset and the opening is reported again.
        prefsKey = context.getPackageName() + Device.getAdOrDeviceId(context);
    }

    public static void track(Context context){
        getInstance(context).sendFirstOpening();
    }

    /**
     * Sends the first opening of the application if it hasn't been sent yet.
     */
    public void sendFirstOpening(){
        if(!isOpened()){
            RequestListener requestListener = new RequestListener()
            {
                @Override
                public void onRequestFinished(Object body)
                {
                    onOpeningSent((Void) body);
                }

                // A failure leaves the flag unset, so the next call sends the event again.
                @Override
                public void onRequestFailed(NorneRaException e)
                {
                }

                /**
                 * Called after the opening information was successfully sent to server.
                 *
                 * @param response The response from the server.
                 */
                public void onOpeningSent(Void response){
                    saveOpened(true);
                }
            };
            AdsRequestManager.reportAdEvent(AppContext.get(),
                    AppContext.get().getPackageName(),
                    Device.getAdOrDeviceId(AppContext.get()),
                    Device.getDeviceId(AppContext.get()),
                    Device.getGoogleAdvertisingId(AppContext.get()),
                    requestListener);
        }
    }

    private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(FirstOpeningTracker.class.getName());
    }

    @VisibleForTesting
    protected void saveOpened(boolean isOpened)
    {
        getPrefsEntry(AppContext.get()).put(prefsKey, isOpened).commit();
    }

    @VisibleForTesting
    boolean isOpened()
    {
        // Reads as false when nothing has been stored yet.
        return getPrefsEntry(AppContext.get()).getBoolean(prefsKey, false);
    }
}
