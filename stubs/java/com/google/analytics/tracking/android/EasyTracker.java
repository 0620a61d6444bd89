/*
 * Stand-in for the analytics SDK v2 (an outside service, not rebuilt here): marks the start and
 * end of a session in the log, as the Tracker logs its hits.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker
{
	private static final EasyTracker sInstance = new EasyTracker();

	public static EasyTracker getInstance()
	{
		return sInstance;
	}

	public void activityStart(Activity activity)
	{
		Log.i(Tracker.LOG_TAG, "session start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity)
	{
		Log.i(Tracker.LOG_TAG, "session end " + activity.getClass().getSimpleName());
	}
}
