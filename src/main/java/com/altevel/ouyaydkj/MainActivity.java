/*
 * Starts every manager the native engine relies on when the activity is created, then forwards key
 * events, input-device changes and life-cycle steps to the controller and the store. The
 * controller, store and analytics fields are set only in onCreate, and every later callback uses
 * them. The video methods share one VideoView field: PrepareVideo builds it, and PlayVideo and
 * StopVideo act on it, so they must follow a PrepareVideo. Each video listener reports to
 * JNIVideoManager under the id it was prepared with.
 */
package com.altevel.ouyaydkj;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * The game's screen. It starts every manager that the native engine calls, and hands Android's
 * key, input-device and life-cycle callbacks on to them.
 */
public class MainActivity extends Activity implements InputManager.InputDeviceListener
{
	static
	{
		// Runs when the class is first initialized, before onCreate, so the engine's native
		// methods can be resolved once the managers call them.
		System.loadLibrary("engine");
	}
	
	private Controller mController;
	private JNIStore mStore;
	private JNIGoogleAnalyticsManager mAnalytics;
	private VideoView mVideoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The application gets this activity as its context before the managers below are built
		// with it.
		MainApplication.getInstance().setContext(this);
		MainApplication.getInstance().aquireUDID();
		
		ClientVersion.getInstance(this);
		MessageBoxManager.getInstance(this);
		JNISharedPreferencesManager.init(this);
		JNIMobileControllerManager.init(this);
		// JNIInputManager keeps this activity for the dialogs it shows later.
		JNIInputManager.init(this);
		mAnalytics = JNIGoogleAnalyticsManager.getInstance(this);
		
		mStore = new JNIStore();
		mStore.requestProductList();
		
		mController = new Controller(this);
		// The battery-changed broadcast is sticky, so the controller receives the current battery
		// state as soon as it registers.
		registerReceiver(mController, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen size in pixels is passed on before the layout is set as the content view.
		Platform.getPlatformLayout(metrics.widthPixels, metrics.heightPixels);
		Platform.getContentViewportForDevice();
		
		setContentView(R.layout.main);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mController.onResume();
		mStore.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// The managers pause before super.onPause, the reverse of onResume, where super runs
		// first.
		mController.onPause();
		mStore.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		mController.onDestroy();
		mStore.onDestroy();
		// Ends the analytics session; the receiver registered in onCreate is removed here.
		mAnalytics.StopSession(this);
		unregisterReceiver(mController);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The activity's default handling runs only when the controller returns false, so a key
		// the controller consumes goes no further.
		return mController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mController.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onInputDeviceAdded(int deviceId)
	{
		mController.onInputDeviceAdded(deviceId);
	}
	
	@Override
	public void onInputDeviceChanged(int deviceId)
	{
		mController.onInputDeviceChanged(deviceId);
	}
	
	@Override
	public void onInputDeviceRemoved(int deviceId)
	{
		mController.onInputDeviceRemoved(deviceId);
	}
	
	/*
	 * Video, called by JNIVideo on the UI thread. One video at a time plays over the content.
	 */
	public void PrepareVideo(final int nameId, String url, final boolean loop)
	{
		// The manager hears of the video first; each listener captures nameId, so every report
		// carries the id passed here.
		JNIVideoManager.getInstance().PrepareVideo(nameId, url);
		
		mVideoView = new VideoView(this);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// The duration is read in onPrepared, once the player knows it.
				JNIVideoManager.getInstance().Callback(nameId, JNIVideoManager.VIDEO_RESULT_PREPARED, mVideoView.getDuration());
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// A looping video starts again instead of reporting its end.
				if (loop)
				{
					// A looping video never sends the completed result.
					mVideoView.start();
				}
				else
				{
					JNIVideoManager.getInstance().Callback(nameId, JNIVideoManager.VIDEO_RESULT_COMPLETED, 0);
				}
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				JNIVideoManager.getInstance().Callback(nameId, JNIVideoManager.VIDEO_RESULT_ERROR, 0);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		mVideoView.setVideoPath(url);
		// Added over the existing content and filling its parent, so the video covers the layout.
		addContentView(mVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void PlayVideo(int nameId)
	{
		JNIVideoManager.getInstance().PlayVideo(nameId);
		// nameId goes only to the manager; the view that starts is whichever PrepareVideo created
		// last.
		mVideoView.start();
	}
	
	public void StopVideo(int nameId)
	{
		// nameId is not used here: the last prepared video stops and leaves the content, and the
		// null field means a new PrepareVideo must come before the next PlayVideo or StopVideo.
		mVideoView.stopPlayback();
		((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
		mVideoView = null;
	}
}
