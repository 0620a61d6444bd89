package com.altevel.jvgcontrollertests;

import static org.junit.Assert.assertFalse;

import com.altevel.jvgcontroller.Events;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs the PC server and the PC client together, as their README says, and reads what they print. */
public class PCProgramsTest
{
	@Test
	public void theClientFindsTheServerAndPressesItsButton()
	{
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(Events.tee(console, printed));
		try
		{
			start(() -> JVGControllerServerPCTest.main(new String[0]));
			start(() -> JVGControllerClientPCTest.main(new String[0]));
			for (final String line : new String[] {"Client Added!", "Received button Event : a button"})
			{
				Events.waitFor(() -> printed.toString().contains(line), line);
			}
			// The client arrives with its name, which stays the same.
			assertFalse(printed.toString().contains("Client changed name"));
		}
		finally
		{
			System.setOut(console);
		}
	}

	private static void start(Runnable main)
	{
		Thread t = new Thread(main);
		t.setDaemon(true);
		t.start();
	}
}
