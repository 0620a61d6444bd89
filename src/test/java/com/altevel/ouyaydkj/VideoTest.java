/*
 * Checks the video bridge. Preparing adds a VideoView with the given path, playing starts it, and
 * the view's prepared, completion and error listeners report to the engine as VideoCallback lines.
 * A looping video starts again on completion instead.
 */
package com.altevel.ouyaydkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class VideoTest extends AppTest
{
	private final JNIVideo video = new JNIVideo();

	private VideoView prepareAndPlay(int nameId, String url, boolean loop)
	{
		fromEngine(() -> video.PrepareVideo(nameId, url, loop));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The video is the content's second child, after the game view.
		VideoView view = (VideoView) content.getChildAt(1);
		assertEquals(url, shadowOf(view).getVideoPath());
		fromEngine(() -> video.PlayVideo(nameId));
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		return view;
	}

	@Test
	public void aVideoPlaysOverTheGameAndReportsToTheEngine()
	{
		VideoView view = prepareAndPlay(3, "/sdcard/intro.mp4", false);
		ShadowVideoView shown = shadowOf(view);
		// The duration is set before onPrepared so the prepared report carries 5000.
		shown.setDuration(5000);
		shown.getOnPreparedListener().onPrepared(null);
		shown.getOnCompletionListener().onCompletion(null);
		shown.getOnErrorListener().onError(null, 1, 0);
		fromEngine(() -> video.StopVideo(3));
		assertEquals(ShadowVideoView.STOP, shown.getCurrentVideoState());
		// Stopping also removes the view from its parent.
		assertNull(view.getParent());
		// In order, prepared reports 1 with the duration, completion reports 0, and the error
		// reports 2, each with name id 3.
		assertTrue(printed().contains("engine: VideoCallback 3 1 5000\nengine: VideoCallback 3 0 0\nengine: VideoCallback 3 2 0\n"));
	}

	@Test
	public void aLoopingVideoStartsAgainInsteadOfEnding()
	{
		ShadowVideoView shown = shadowOf(prepareAndPlay(4, "http://localhost/loop.mp4", true));
		shown.getOnCompletionListener().onCompletion(null);
		// Completion put the view back into START, so playback began again.
		assertEquals(ShadowVideoView.START, shown.getPrevVideoState());
		assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
		// No completion report, code 0, is printed for the looping video.
		assertFalse(printed().contains("VideoCallback 4 0"));
	}
}
