/*
 * Checks the tracker hits the app logs under the tag "Analytics", each beginning with TRACKER, in
 * a game started by AppTest. The first test makes engine calls from another thread, then closes
 * the activity and checks the last seven hits in order. The second seeds an install time eight
 * days back and tracks three starts, and the third checks that transaction calls with no
 * transaction add no hit.
 */
package com.altevel.ouyaydkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTest
{
	/**
	 * The text each hit line begins with, trailing space included.
	 */
	private static final String TRACKER = "UA-00000000-0 ";

	/**
	 * Hits are gathered in the order they were logged.
	 */
	private static List<String> hits()
	{
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
		{
			hits.add(item.msg);
		}
		return hits;
	}

	@Test
	public void theEnginesHitsAndTheSessionAreTracked()
	{
		final JNIGoogleAnalytics analytics = new JNIGoogleAnalytics();
		// fromEngine runs the calls on a thread of their own and then runs the UI thread's queue,
		// so hits posted there are logged before the check.
		fromEngine(() -> {
			analytics.TrackEvent("Game", "Start", "Episode", 3);
			analytics.TrackPageView("Menu");
			analytics.SetSampleRate(50);
			analytics.DispatchSynchronous(10);
			analytics.AddTransaction("T1", 2.5, "web", 0.1, 0);
			analytics.AddItem("T1", "jp_01", 2.5, 1, "Unlimited", "UPGRADE");
			analytics.TrackTransactions();
		});
		// pause, stop and destroy end in onDestroy, whose StopSession gives the last two hits: the
		// session end and the close.
		controller.pause().stop().destroy();
		List<String> hits = hits();
		assertTrue(hits.contains(TRACKER + "event category=App action=Install label=none value=-1"));
		// Amounts become micros: 2.5 times 1000000 gives 2500000 and 0.1 gives 100000; the
		// affiliation gets "_OUYA" added; the sample rate is logged as 50.0, and the dispatch
		// period line has no tracker prefix.
		assertEquals(hits.subList(hits.size() - 7, hits.size()).toString(), "[" + TRACKER + "event category=Game action=Start label=Episode value=3, "
				+ TRACKER + "view Menu, " + TRACKER + "sample rate 50.0, dispatch period 10, " + TRACKER + "transaction id=T1 "
				+ "totalCostInMicros=2500000 affiliation=web_OUYA totalTaxInMicros=100000 shippingCostInMicros=0 items=[[sku=jp_01 "
				+ "name=Unlimited priceInMicros=2500000 quantity=1 category=UPGRADE]], session end MainActivity, " + TRACKER + "close]");
	}

	@Test
	public void retentionIsSentOnDayOneThenOnDaySevenOnALaterStartOnceEach()
	{
		// Seconds since the epoch, the unit the install time is stored in.
		int now = (int) (System.currentTimeMillis() / 1000L);
		// The install time is set 8 × 86400 seconds, eight days, before now.
		activity.getSharedPreferences("YDKJAppInstalled", Activity.MODE_PRIVATE).edit()
				.putInt("YDKJInstallTimeStamp", now - 8 * 86400).commit();
		JNIGoogleAnalyticsManager manager = JNIGoogleAnalyticsManager.getInstance(activity);
		for (int start = 0; start < 3; start++)
		{
			manager.TrackInstall(activity);
		}
		String hits = hits().toString();
		// The hits must end Day 1, Install, Day 7, Install, so no retention event follows the Day
		// 7 one.
		assertTrue(hits.endsWith("label=Day 1 value=-1, " + TRACKER + "event category=App action=Install label=none value=-1, "
				+ TRACKER + "event category=App action=Retain label=Day 7 value=-1, " + TRACKER + "event category=App action=Install label=none value=-1]"));
	}

	@Test
	public void withNoTransactionItemsAndTrackingOnlyLog()
	{
		JNIGoogleAnalytics analytics = new JNIGoogleAnalytics();
		analytics.ClearTransactions();
		int before = hits().size();
		// T2 is added as an item with no transaction recorded before it.
		analytics.AddItem("T2", "jp_01", 1, 1, "Unlimited", "UPGRADE");
		analytics.TrackTransactions();
		// No hit is sent; the manager's own tag gets two log lines instead.
		assertEquals(before, hits().size());
		assertEquals(2, ShadowLog.getLogsForTag("JNIGoogleAnalyticsManager").size());
	}
}
