/*
 * Hands every received broadcast to one InstallReferrerHandler, created on first use from that
 * class's factory.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives install referrer broadcasts.
 */
public class InstallTrackerReceiver extends BroadcastReceiver
{

	private InstallReferrerHandler mReceiverHandler;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Checked again under the class lock before the handler is created.
		if(mReceiverHandler == null) 
		{
			synchronized(InstallTrackerReceiver.class)
			{
				if(mReceiverHandler == null) {
					mReceiverHandler = InstallReferrerHandler.getFactory().create();
				}
			}
		}
		mReceiverHandler.handleIntent(context, intent);
	}

}
