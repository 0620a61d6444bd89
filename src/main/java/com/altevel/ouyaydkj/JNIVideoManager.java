/*
 * Keeps a map from video id to url and a counter, both guarded by syncObject. PrepareVideo queues
 * the url and raises the counter only while it is below VIDEO_MAXIMUM_CONCURRENT. PlayVideo raises
 * the counter every time and removes that id from the map. Callback passes player results straight
 * to native code.
 */
package com.altevel.ouyaydkj;

import java.util.HashMap;

public class JNIVideoManager
{
	public static final String LOG_TAG = "JNIVideoManager";
	
	public static final int VIDEO_RESULT_COMPLETED = 0;
	public static final int VIDEO_RESULT_PREPARED = 1;
	public static final int VIDEO_RESULT_ERROR = 2;
		
	/**
	 * With a cap of 1, PrepareNextVideo raises the counter only from 0 to 1, and only when the map
	 * is not empty.
	 */
	private static final int VIDEO_MAXIMUM_CONCURRENT = 1;
	
	private static HashMap<String, String> vVideoQueue = new HashMap<String, String>();				
	private static int iVideoCounter;
	private static JNIVideoManager mInstance = null;
	
	private JNIVideoManager() {}
	
	private Object syncObject = new Object();

	public static synchronized JNIVideoManager getInstance()
	{
		if ( mInstance == null )
			{
			mInstance = new JNIVideoManager();
			// The counter is reset only when the first instance is created.
			iVideoCounter = 0;
			}
		return mInstance;
	}
	
	private void PrepareNextVideo()
	{
		synchronized(syncObject)
		{
			if (iVideoCounter < VIDEO_MAXIMUM_CONCURRENT && vVideoQueue.size() > 0)
			{
				iVideoCounter++;
			}
		}
	}
	
	private void PlayNextVideo(String sName)
	{
		synchronized (syncObject)
		{
			iVideoCounter++;
		
			vVideoQueue.remove(sName);
		}	
	}
	
	public void PrepareVideo(int name, String url)
	{
		// Ids are keyed by their decimal text, so 7 becomes "7"; preparing the same id again
		// replaces its url.
		final String sName = String.valueOf(name);
		
		synchronized(syncObject)
		{
			vVideoQueue.put(sName, url);
		}
		
		PrepareNextVideo();
	}
	
	public void PlayVideo(int name)
	{
		final String sName = String.valueOf(name);
		
		PlayNextVideo(sName);
	}
	
	public void Callback(int nameId, int result, int duration)
	{
		VideoCallback(nameId, result, duration);
	}
	
	private native static void VideoCallback(int nameId, int result, int duration);
}
