/*
 * One object implements all four delegate interfaces and turns each callback into a text line, so
 * a test can check both which calls happened and their order. Callbacks arrive on connection and
 * network threads while the test thread reads, so the line list is used only under the object's
 * lock, and player and connection are volatile. await and waitFor poll until a condition holds or
 * 30 s pass; field reads a private field of an object; tee lets a test read what is printed while
 * it still goes to the console.
 */
package com.altevel.jvgcontroller;

import static org.junit.Assert.fail;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;

/** Every delegate of the library in one: each call becomes a line, and a test waits for lines. */
public class Events implements IJVGControllerServerEventDelegate, IJVGControllerClientEventDelegate,
		IJSONSocketConnectionEventDelegate, IBTDiscoveryManagerDelegate
{
	/**
	 * Guarded by this: add and all are synchronized, because callbacks come from other threads.
	 */
	private final List<String> lines = new ArrayList<String>();
	/**
	 * A player whose id equals this is refused; a null id is accepted, since equals(null) is
	 * false.
	 */
	public String refused = "";
	/**
	 * Volatile, so the test thread sees the value a delegate thread wrote.
	 */
	public volatile JVGPlayer player;
	public volatile JSONSocketConnection connection;

	public Boolean canAcceptClient(JVGPlayer p)
	{
		return !refused.equals(p.getId());
	}

	public void clientAdded(JVGPlayer p)
	{
		// Set before the line is added, so once await sees "added", player is already in place.
		player = p;
		add("added " + p.getId());
	}

	public void clientChangedName(JVGPlayer p, String name)
	{
		add("name " + p.getId() + " " + name);
	}

	public void clientDropped(JVGPlayer p)
	{
		add("dropped " + p.getId());
	}

	public void receivedButtonEvent(JVGPlayer p, String button)
	{
		add("button " + p.getId() + " " + button);
	}

	public void onConnectedStateChanged(boolean connected)
	{
		add("connected " + connected);
	}

	public void onMessageReceived(JSONSocketConnection c, JSONObject message)
	{
		// Set before the line is added, so once await sees the message, connection is already in
		// place.
		connection = c;
		add("message " + message);
	}

	public void onConnectionResult(JSONSocketConnection c, Boolean result)
	{
		add("result " + result);
	}

	public void onConnectionLost(JSONSocketConnection c)
	{
		add("lost");
	}

	public void onDeviceDiscovered(BluetoothDevice d)
	{
		add("found " + d.getAddress());
	}

	public void onDeviceLost(BluetoothDevice d)
	{
		add("gone " + d.getAddress());
	}

	private synchronized void add(String line)
	{
		lines.add(line);
	}

	/** All lines so far, joined by "|". */
	public synchronized String all()
	{
		return String.join("|", lines);
	}

	public void await(final String line)
	{
		// The "|" on both sides matches whole lines only: awaiting "button p1 C" does not match a
		// line "button p1 CD".
		waitFor(() -> ("|" + all() + "|").contains("|" + line + "|"), line + " in " + this);
	}

	public String toString()
	{
		return all();
	}

	/** Polls for up to 30 s. */
	public static void waitFor(BooleanSupplier condition, Object what)
	{
		// The deadline is 30000 ms from now; fail throws an AssertionError, which ends the loop.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("Waited in vain for " + what);
			}
			try
			{
				// The condition is checked again every 20 ms.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// BooleanSupplier callers declare no checked exceptions, so the interrupt is
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	/** A private field of an object of the app's. */
	public static Object field(Object owner, String name) throws ReflectiveOperationException
	{
		// getDeclaredField looks only in the object's own class, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A stream that writes to both the original and the copy. */
	public static PrintStream tee(final PrintStream original, final ByteArrayOutputStream copy)
	{
		// Only write(int) is overridden, so every byte goes to both streams one at a time; true
		// turns on flushing at each println.
		return new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				copy.write(b);
				original.write(b);
			}
		}, true);
	}
}
