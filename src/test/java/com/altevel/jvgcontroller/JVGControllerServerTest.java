package com.altevel.jvgcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A server on 10.77.0.1 and a phone on 10.77.0.2 that speaks to it in datagrams. */
public class JVGControllerServerTest
{
	private final Events events = new Events();
	private JVGControllerServer server;
	private DatagramSocket phone;

	@Before
	public void startServer() throws Exception
	{
		// Both addresses must belong to a local interface for binding to succeed.
		server = new JVGControllerServer(events, InetAddress.getByName("10.77.0.1"), 6771, "jvgtest", "Test", "On 10.77.0.1", UUID.randomUUID());
		server.startServer();
		// Port 0 picks a free port; the 10 s timeout keeps receive from waiting forever.
		phone = new DatagramSocket(0, InetAddress.getByName("10.77.0.2"));
		phone.setSoTimeout(10000);
	}

	@After
	public void stopServer() throws Exception
	{
		server.stopServer();
		phone.close();
	}

	@Test
	public void aPlayerJoinsRenamesPressesButtonsHearsBackAndIsDroppedOnStop() throws Exception
	{
		// The first message from a new id adds the player before its buttons, and each button
		// gives its own call, in order.
		send("{'id':'p1','name':'Ann','type':'buttonEvents','buttons':['A','B','C']}");
		events.await("button p1 C");
		// The same id with a new name gives a name change, and type "other" gives no button call.
		send("{'id':'p1','name':'Bob','type':'other'}");
		events.await("name p1 Bob");
		assertEquals("added p1|button p1 A|button p1 B|button p1 C|name p1 Bob", events.all());

		JSONObject o = new JSONObject();
		o.put("to", "phone");
		server.sendMessage(events.player, o);
		DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
		phone.receive(in);
		assertEquals("{\"to\":\"phone\"}", new String(in.getData(), 0, in.getLength()));
		// The reply must come from 6771, the port the phone sent to.
		assertEquals("the answer comes from the server's own port", 6771, in.getPort());

		// Stopping the server drops the player; the @After stop then runs on an already stopped
		// server.
		server.stopServer();
		events.await("dropped p1");
	}

	@Test
	public void refusedPlayersBadDatagramsAndMessagesMissingAKeyReachNoDelegateCall() throws Exception
	{
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		PrintStream console = System.err;
		// The error stream is copied, so the test reads the server's messages while they still
		// reach the console.
		System.setErr(Events.tee(console, errors));
		try
		{
			events.refused = "p0";
			// Each datagram up to the last must give no delegate call: a refused id, text that is
			// not JSON, an array, then messages lacking name, type and id in turn.
			send("{'id':'p0','name':'Refused','type':'buttonEvents','buttons':['X']}");
			send("not json");
			send("['an','array']");
			send("{'id':'p2','type':'buttonEvents','buttons':['X']}");
			send("{'id':'p2','name':'NoType','buttons':['X']}");
			send("{'name':'NoId','type':'buttonEvents','buttons':['X']}");
			send("{'id':'p2','name':'Cy','type':'buttonEvents','buttons':['Y']}");
			// The test relies on the valid message being handled after the bad ones, so seeing its
			// button means all of them were processed.
			events.await("button p2 Y");
		}
		finally
		{
			System.setErr(console);
		}
		// The three missing keys are printed in the order the messages were sent.
		assertTrue(errors.toString().contains("Missing key : name\nMissing key : type\nMissing key : id\n"));
		for (String dropped : new String[] {"p0", "Refused", "X", "NoType", "NoId"})
		{
			assertFalse(dropped, events.all().contains(dropped));
		}
		// p2's valid message reports its name Cy just before its button.
		assertTrue(events.all().contains("name p2 Cy|button p2 Y"));
	}

	private void send(String json) throws Exception
	{
		// Every single quote becomes a double quote, so no value may contain one.
		byte[] b = json.replace('\'', '"').getBytes();
		phone.send(new DatagramPacket(b, b.length, InetAddress.getByName("10.77.0.1"), 6771));
	}
}
