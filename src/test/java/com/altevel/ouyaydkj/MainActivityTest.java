package com.altevel.ouyaydkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;

public class MainActivityTest extends AppTest
{
	@Test
	public void startShowsTheGameScreenAndJoinsTheEngine()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
		assertSame(activity, MainApplication.getInstance().getContext());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(printed().contains("engine: NativeOnKey true 13"));
	}
}
