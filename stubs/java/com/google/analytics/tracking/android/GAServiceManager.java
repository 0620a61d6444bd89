/*
 * Stand-in for the analytics SDK v2 (an outside service, not rebuilt here): nothing is queued or
 * sent, so the dispatch period is only logged.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager
{
	private static final GAServiceManager sInstance = new GAServiceManager();

	public static GAServiceManager getInstance()
	{
		return sInstance;
	}

	public void setDispatchPeriod(int dispatchPeriodInSeconds)
	{
		Log.i(Tracker.LOG_TAG, "dispatch period " + dispatchPeriodInSeconds);
	}
}
