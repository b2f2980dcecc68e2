/*
 * Filters install referrer broadcasts and, when the referrer names the expected source and carries
 * a token, sends that token to the server. handleIntent checks the intent, the SDK version, the
 * action and the extras in turn, then parses the referrer query into parameters before calling
 * sendInstallToken. Any Throwable raised on the way is caught and passed to CriticalErrorManager,
 * so nothing reaches the caller. This includes a failed cast and the exception declared by the
 * send. Instances come from the shared static Factory.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.UrlUtils;
import com.nornera.android.core.util.Validator;

import java.util.HashMap;

/**
 * Handles Install Referrer for the {@link InstallTrackerReceiver Install Tracker Broadcast Receiver}.
 */
public class InstallReferrerHandler
{

	public static final String logTag = Logger.makeTag(InstallReferrerHandler.class);

	private static Factory factory = new Factory();
	
	void handleIntent(Context context, Intent intent)
	{
		try
		{
			if(intent == null)
			{
				DevLogger.e("Error: Null intent received");
			}
			else
			{
			    DevLogger.i("Intent received with action: " + intent.getAction());
				// A wrong SDK version or any other action ends the call without a log line.
				if(!Validator.isValidSDKVersion() || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()))
				{
				    return;
				}
				Bundle bundle = intent.getExtras();
				if(bundle == null)
				{
					return;
				}
				String referrer = bundle.getString("referrer");
				// The check runs on the raw string before parsing, so a referrer such as
				// token=abc&source=x is dropped even though it holds both parameters.
				if (!Validator.isNullOrEmpty(referrer) && referrer.startsWith("source"))
				{
					HashMap<String, Object> referrerHash = UrlUtils.extractParamsFromQuery(referrer);
					if(referrerHash != null && referrerHash.containsKey("source"))
					{
					    // A value that is not a String here throws ClassCastException, which the
					    // outer catch reports.
					    String source = (String) referrerHash.get("source");
					    if(source != null && source.equals("inloco"))
					    {
					        // A token key that maps to a null value is skipped as well.
					        if(referrerHash.containsKey("token") && referrerHash.get("token") != null)
					        {
					            sendInstallToken(context, (String) referrerHash.get("token"));
					        }
					    }
					}
				}
			}
		}
		catch(Throwable e)
		{
		    CriticalErrorManager.notifyError(logTag, e, AdsCore.AdsModules.ads);
		}
	}
	
	@VisibleForTesting
	protected void sendInstallToken(Context context, String token) throws NorneRaException
	{
        DevLogger.i("Sending installation information from token: " + token);
	    AdsRequestManager.sendToken(context, token, new RequestListener()
        {
            @Override
            public void onRequestFinished(Object body)
            {
                onInstallInfoSent((Void) body);
            }

            @Override
            public void onRequestFailed(NorneRaException e)
            {
                // A failed send is only logged; nothing here retries it.
                DevLogger.w(e.getFormattedMessage());
            }

            /**
             * Called after the install information was successfully sent to server.
             *
             * @param response The response from the server.
             */
            public void onInstallInfoSent(Void response)
            {
                DevLogger.i("Installation information sent to server successfully");
            }
        });
	}

	public static Factory getFactory()
	{
		return factory;
	}

	public static class Factory
	{
		public InstallReferrerHandler create()
		{
			return new InstallReferrerHandler();
		}
	}

}
