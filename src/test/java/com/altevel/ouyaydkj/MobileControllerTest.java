/*
 * Drives a mobile-controller session over UDP. It waits for the manager's server, starts serving
 * and broadcasting through engine calls, then sends hello and button JSON from a phone socket
 * until the engine hears of the client and its buttons. Stopping the server must then drop the
 * client.
 */
package com.altevel.ouyaydkj;

import static com.altevel.jvgcontroller.Events.field;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/**
 * A phone on eth1 sends its datagrams to the server that the game runs on eth0.
 */
public class MobileControllerTest extends AppTest
{
	private static void send(DatagramSocket phone, String json) throws Exception
	{
		byte[] data = json.getBytes("UTF-8");
		phone.send(new DatagramPacket(data, data.length, InetAddress.getByName("10.77.0.1"), 5601));
		// Each datagram is followed by a 100 ms pause before the output is checked.
		Thread.sleep(100);
	}

	@Test
	public void aPhonesPlayerWithItsNameItsButtonsAndItsDropReachTheEngine() throws Exception
	{
		JNIMobileControllerManager manager = JNIMobileControllerManager.getInstance();
		// Polls up to 300 times 100 ms, which is 30 s, for the manager's _server field to be set.
		for (int i = 0; i < 300 && field(manager, "_server") == null; i++)
		{
			Thread.sleep(100);
		}
		JNIMobileController engine = new JNIMobileController();
		fromEngine(() -> {
			engine.startServer();
			engine.startBroadcasting();
		});
		// Port 0 lets the system choose a free port for the phone.
		try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getByName("10.77.0.2")))
		{
			// The hello is sent again, up to 100 times, until the engine reports the client added.
			// UDP may lose a datagram or deliver it before the server listens.
			for (int i = 0; i < 100 && !printed().contains("NativeClientAdded"); i++)
			{
				send(phone, "{\"id\":\"p1\",\"name\":\"Ann\",\"type\":\"hello\"}");
			}
			// One message carries "up" then "a". The check below needs them to reach the engine in
			// that order.
			send(phone, "{\"id\":\"p1\",\"name\":\"Ann\",\"type\":\"buttonEvents\",\"buttons\":[\"up\",\"a\"]}");
			for (int i = 0; i < 100 && !printed().contains("ButtonEvent p1 a"); i++)
			{
				Thread.sleep(100);
			}
		}
		assertTrue(printed().contains("engine: NativeCanAcceptClient\n"));
		assertTrue(printed().contains("engine: NativeClientAdded p1 Ann\n"));
		// Every message uses the same name, so no name change is reported.
		assertFalse(printed().contains("NativeClientChangedName"));
		String told = printed();
		int up = told.indexOf("engine: NativeClientReceivedButtonEvent p1 up\n");
		assertTrue(up >= 0 && up < told.indexOf("engine: NativeClientReceivedButtonEvent p1 a\n"));
		fromEngine(() -> {
			engine.stopBroadcasting();
			engine.stopServer();
		});
		// The drop may come some time after the stop, so this polls for up to 10 s.
		for (int i = 0; i < 100 && !printed().contains("engine: NativeClientDropped p1\n"); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(printed().contains("engine: NativeClientDropped p1\n"));
	}
}
