package com.altevel.ouyaydkj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.altevel.jvgcontroller.Events;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does, after the sticky battery broadcast that a device always holds,
 * and keeps what is printed, so a test reads the lines the engine stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream console;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame()
	{
		console = System.out;
		System.setOut(Events.tee(console, printed));
		// Each test is a fresh start of the app, as a new process would be.
		setStatic(JNIGoogleAnalyticsManager.class, "mInstance", null);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void restoreOutput()
	{
		System.setOut(console);
	}

	/** Calls the app as the engine does, from a thread of its own, then runs what waits on the UI thread. */
	protected static void fromEngine(Runnable call)
	{
		Thread engine = new Thread(call);
		engine.start();
		try
		{
			engine.join();
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void setStatic(Class<?> owner, String name, Object value)
	{
		try
		{
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Runs what waits on the UI thread, then gives all that was printed. */
	protected String printed()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return printed.toString();
	}
}
