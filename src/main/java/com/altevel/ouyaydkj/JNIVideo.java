/*
 * Forwards native video requests to MainActivity on the UI thread. Each method takes the current
 * context from MainApplication, which must be a MainActivity, and posts a Runnable that calls the
 * MainActivity method of the same name with the same arguments, so the caller never touches views
 * directly.
 */
package com.altevel.ouyaydkj;

import android.app.Activity;

public class JNIVideo
{
	public static final String LOG_TAG = "JNIVideo";

	public void PrepareVideo(int nameId, String url, boolean loop) 
	{
		final MainActivity act = (MainActivity)MainApplication.getInstance().getContext();

		act.runOnUiThread(
						new Runnable()
						{
							@Override
							public void run()
							{
								act.PrepareVideo(nameId, url, loop);
							}
						}
		);
	}
	public void PlayVideo(int nameId)
	{
		((Activity)MainApplication.getInstance().getContext()).runOnUiThread(
		new Runnable()
		{
			@Override
			public void run()
			{
				((MainActivity)MainApplication.getInstance().getContext()).PlayVideo(nameId);
			}
		}
		);
	}
	public void StopVideo(int nameId)
	{
		((Activity)MainApplication.getInstance().getContext()).runOnUiThread(
		new Runnable()
		{
			@Override
			public void run()
			{
				((MainActivity)MainApplication.getInstance().getContext()).StopVideo(nameId);
			}
		}
		);
	}
}
