/*
 * Checks the purchase flow against the store stub. A purchase the stub refuses shows an error
 * toast and keeps free play. Only a jp_01 receipt raises the level to unlimited play, after which
 * a purchase request shows nothing.
 */
package com.altevel.ouyaydkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ouya.console.api.OuyaFacade;

public class StoreTest extends AppTest
{
	@Test
	public void theUnpaidAnswerToAPurchaseShowsTheErrorAndKeepsFreePlay()
	{
		assertEquals(JNIStore.Level.FREETOPLAY, JNIStore.getLevel());
		// The stub refuses every purchase with error code 1, which the toast shows as "Error jp_01
		// 1".
		fromEngine(() -> JNIStore.RequestPurchase("jp_01"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error making purchase!\n\nError jp_01 1\n"));
		assertEquals(JNIStore.Level.FREETOPLAY, JNIStore.getLevel());
	}

	@Test
	public void onlyAReceiptForJp01UnlocksUnlimitedPlayWhichAsksNoMorePurchase()
	{
		OuyaFacade.getInstance().setReceiptResponse("{\"receipts\":[{\"identifier\":\"jp_00\"}]}");
		// Pausing and resuming makes the game ask the store for receipts again, and the stub
		// answers with the response set just above.
		controller.pause().resume();
		printed();
		assertEquals(JNIStore.Level.FREETOPLAY, JNIStore.getLevel());

		OuyaFacade.getInstance().setReceiptResponse("{\"receipts\":[{\"identifier\":\"jp_01\"}]}");
		controller.pause().resume();
		assertTrue(printed().contains("engine: NativeRefreshEpisodeButtons"));
		assertEquals(JNIStore.Level.UNLIMITEDPLAY, JNIStore.getLevel());

		fromEngine(() -> JNIStore.RequestPurchase("jp_01"));
		assertEquals(0, ShadowToast.shownToastCount());
		// The level is static, so it is set back to free play for later tests.
		JNIStore.setLevel(JNIStore.Level.FREETOPLAY);
	}
}
