/*
 * Checks which named layout the platform picks for a screen size, and the viewport and scale
 * derived from it. The static layout cache is cleared before each pick so each size is worked out
 * fresh.
 */
package com.altevel.ouyaydkj;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlatformTest extends AppTest
{
	/** The layout is worked out once a process: forget it, as a new process would. */
	private static void newProcess()
	{
		setStatic(Platform.class, "sPlatformLayout", null);
		setStatic(Platform.class, "mViewport", null);
	}

	private static String layoutFor(int width, int height)
	{
		newProcess();
		return Platform.getPlatformLayout(width, height);
	}

	@Test
	public void theConsolesScreenGetsTheFullHdLayout()
	{
		newProcess();
		// Here the activity's setup chooses the layout, and the 0 by 0 size passed afterwards
		// still yields FullHD, a 1920 by 1080 viewport and scale 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("FullHD", Platform.getPlatformLayout(0, 0));
		assertEquals(new Rect(0, 0, 1920, 1080), Platform.getContentViewportForDevice());
		assertEquals(1.0f, Platform.getContentScaleFactorForDevice(), 0);
	}

	@Test
	public void anExactSizeThenTheAspectRatioThenTheWidthThenTheFewestPixelsDecide()
	{
		// The four sizes test, in turn, an exact match, a matching aspect ratio, a matching width
		// and the fewest spare pixels.
		assertEquals("GalaxyS3", layoutFor(1280, 720));
		assertEquals("SmallWS", layoutFor(1280, 768));
		assertEquals("FireHD8", layoutFor(2000, 1300));
		assertEquals("Nexus4", layoutFor(1366, 768));
		// The viewport checked belongs to the last pick, 1366 by 768.
		assertEquals(new Rect(85, 0, 1196, 768), Platform.getContentViewportForDevice());
	}
}
