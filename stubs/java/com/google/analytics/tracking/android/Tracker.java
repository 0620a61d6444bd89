/*
 * Stand-in for the analytics SDK v2 (an outside service, not rebuilt here). It sends nowhere: each
 * hit it is given is logged, one line a hit with its fields, under the tag "Analytics".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker
{
	static final String LOG_TAG = "Analytics";

	private final String mTrackingId;

	Tracker(String trackingId)
	{
		mTrackingId = trackingId;
	}

	private void log(String hit)
	{
		Log.i(LOG_TAG, mTrackingId + " " + hit);
	}

	public void setSampleRate(double sampleRate)
	{
		log("sample rate " + sampleRate);
	}

	public void sendEvent(String category, String action, String label, Long value)
	{
		log("event category=" + category + " action=" + action + " label=" + label + " value=" + value);
	}

	public void sendView(String appScreen)
	{
		log("view " + appScreen);
	}

	public void sendTransaction(Transaction transaction)
	{
		log("transaction " + transaction);
	}

	public void close()
	{
		log("close");
	}
}
