/*
 * Stand-in for the analytics SDK v2 (an outside service, not rebuilt here): hands out the tracker
 * for a tracking id.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics
{
	private static final GoogleAnalytics sInstance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context)
	{
		return sInstance;
	}

	/**
	 * Every hit is logged here anyway, so debugging shows nothing more.
	 */
	public void setDebug(boolean debug)
	{
	}

	public Tracker getTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
