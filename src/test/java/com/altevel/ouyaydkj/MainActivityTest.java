/*
 * Checks the main activity's start-up and the services around it: the content view and application
 * context, the client version, resource-based parameters, the device id and analytics hits across
 * a reopen, the shared cookie store, and the game's preferences file.
 */
package com.altevel.ouyaydkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTest
{
	@Test
	public void startShowsTheGameScreenAndJoinsTheEngine()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
		assertSame(activity, MainApplication.getInstance().getContext());
		// This KeyEvent carries no device id, and the key still reaches the engine.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(printed().contains("engine: NativeOnKey true 13"));
	}

	@Test
	public void theClientVersionIsTheManifestsVersionCode()
	{
		assertEquals("1", ClientVersion.getClientVersion());
	}

	@Test
	public void parametersComeFromTheResourcesAndTheDeviceId()
	{
		Parameters parameters = new Parameters();
		assertEquals("launcher.swf", parameters.getSwfLauncherFilename());
		assertEquals("pause.swf", parameters.getPauseScreenFileName());
		assertEquals("1", parameters.getEpisodeId());
		// The parameters' open UDID is the application's UDID.
		assertEquals(MainApplication.getInstance().getUDID(), parameters.getOpenUDID());
	}

	@Test
	public void aGameClosedAndOpenedAgainInItsProcessKeepsItsDeviceIdAndTracksAgain()
	{
		String first = new Parameters().getOpenUDID();
		assertNotNull(first);
		// The first activity is closed completely before a second one opens in the same process.
		controller.pause().stop().destroy();
		ActivityController<MainActivity> reopened = Robolectric.buildActivity(MainActivity.class).setup();
		// The OpenUDID stub keeps the id in a static field and in shared preferences, so the id
		// survives the reopen.
		assertEquals(first, new Parameters().getOpenUDID());
		fromEngine(() -> new JNIGoogleAnalytics().TrackPageView("Menu"));
		reopened.pause().stop().destroy();
		StringBuilder hits = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
		{
			// The Tracker stub logs each hit as the tracking id, a space and the hit. The '|'
			// joins make "close|" and "view Menu|" match only whole hits.
			hits.append(item.msg).append('|');
		}
		// The check starts at the first close, which comes from the first activity's tracker, so
		// only hits made after the reopen are checked. If no close was logged, indexOf gives -1
		// and substring throws.
		String afterClose = hits.substring(hits.indexOf("close|"));
		assertTrue(afterClose, afterClose.contains("action=Install") && afterClose.contains("view Menu|"));
	}

	@Test
	public void everyRequestSharesOneCookieStore()
	{
		// Each GetHttpContext call returns a context whose cookie store holds the cookie added
		// through an earlier one.
		CookieStore cookies = (CookieStore) Session.getInstance().GetHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		cookies.addCookie(new BasicClientCookie("session", "42"));
		CookieStore again = (CookieStore) Session.getInstance().GetHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		assertEquals("42", again.getCookies().get(0).getValue());
	}

	@Test
	public void preferencesAreKeptInTheGamesFile()
	{
		JNISharedPreferences preferences = new JNISharedPreferences();
		fromEngine(() -> preferences.setPreference("episode", "3"));
		// The engine's preference lands in the "YDKJPrefs" file.
		assertEquals("3", activity.getSharedPreferences("YDKJPrefs", 0).getString("episode", null));
		assertEquals("3", preferences.getPreference("episode"));
		preferences.removePreference("episode");
		// A removed key reads back as an empty string, not null.
		assertEquals("", preferences.getPreference("episode"));
	}
}
