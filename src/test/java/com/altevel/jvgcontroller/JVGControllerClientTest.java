package com.altevel.jvgcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

/** A real client finds a real server through mDNS, in the test network of ./test.sh. */
public class JVGControllerClientTest
{
	@Test
	public void aClientFindsABroadcastingServerAndSendsItButtons() throws Exception
	{
		Events atServer = new Events();
		Events atClient = new Events();
		JVGControllerServer server = new JVGControllerServer(atServer, InetAddress.getByName("10.77.0.1"), 6772, "jvgtest", "Test", "On 10.77.0.1", UUID.randomUUID());
		server.startServer();
		server.startBroadcasting();

		JVGControllerClient client = new JVGControllerClient(atClient, null, "jvgtest", UUID.randomUUID());
		assertFalse(client.start());
		client.setPlayerId("p7");
		assertFalse(client.start());
		client.setPlayerName("Dee");
		assertTrue(client.start());
		assertFalse(client.start());
		atClient.await("connected true");

		client.sendMessage((JSONObject)JSONValue.parse("{\"id\":\"forged\",\"type\":\"buttonEvents\",\"buttons\":[\"A\",\"B\"]}"));
		client.sendMessage((JSONObject)JSONValue.parse("{\"type\":\"buttonEvents\",\"buttons\":[\"C\"]}"));
		atServer.await("button p7 C");
		// Each message reaches the server once, and the player came with its name.
		assertEquals("added p7|button p7 A|button p7 B|button p7 C", atServer.all());
		assertEquals("Dee", atServer.player.getName());

		// The server leaves mDNS: the client drops it and closes its connection.
		JSONSocketConnection connection = ((List<DiscoveredService>) Events.field(client, "_discoveredServices")).get(0).getConnection();
		assertTrue(connection.isConnected());
		server.stopBroadcasting();
		atClient.await("connected false");
		assertFalse(connection.isConnected());
		client.stop();
		assertEquals("connected true|connected false", atClient.all());
		server.stopServer();
	}
}
