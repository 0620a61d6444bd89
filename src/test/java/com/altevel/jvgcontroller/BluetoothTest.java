/*
 * Tests the Bluetooth side through Robolectric's shadow adapter: the client's connections, the
 * discovery manager, the Bluetooth JSON socket and the player listener. device() builds a remote
 * device with the UUIDs it offers, and sweep() plays one discovery round: ACTION_FOUND for each
 * device, then DISCOVERY_FINISHED, then a run of the main looper. One Events object records every
 * delegate call as a line, so each test checks both the calls and their order. A second sweep
 * needs discovery cancelled first, and the test waits until the code under test starts discovery
 * again.
 */
package com.altevel.jvgcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Sweeps, sockets and listeners over Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest
{
	/**
	 * The service UUID the client, the manager and the listener look for; a device offering
	 * another UUID, or none, is ignored.
	 */
	private static final UUID SERVICE = UUID.fromString("20E9F380-C89D-11E2-8B8B-0800200C9A66");
	private final Events events = new Events();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of the default adapter, the same one the code under test uses, so the
	 * test sees the discovery it starts.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@Test
	public void aClientConnectsToDevicesOfferingItsUuidAndDropsThoseLost() throws Exception
	{
		JVGControllerClient client = new JVGControllerClient(events, app, "jvgtest", SERVICE);
		client.setPlayerId("p1");
		client.setPlayerName("Ann");
		client.start();
		assertTrue(adapter.isDiscovering());
		sweep(device("00:11:22:33:44:01", SERVICE), device("00:11:22:33:44:02", SERVICE));
		// Two devices give one "connected true": the event reports the client gaining connections,
		// not each connection.
		assertEquals("connected true", events.all());
		// Read by reflection; index 0 is the device found first in the sweep, the one the next
		// sweep leaves out.
		List<DiscoveredService> services = (List<DiscoveredService>) Events.field(client, "_discoveredServices");
		JSONSocketConnection lost = services.get(0).getConnection();
		JSONSocketConnection kept = services.get(1).getConnection();
		// The connections open on other threads, so the test polls for them.
		Events.waitFor(() -> lost.isConnected() && kept.isConnected(), "both connections");

		// A sweep that no longer sees a device drops it and closes its connection.
		adapter.cancelDiscovery();
		Events.waitFor(adapter::isDiscovering, "the next sweep");
		sweep(device("00:11:22:33:44:02", SERVICE));
		assertFalse(lost.isConnected());
		assertTrue(kept.isConnected());
		client.stop();
		assertFalse(kept.isConnected());
		// The state turns false only at stop, because one connection remained after the first
		// device was dropped.
		assertEquals("connected true|connected false", events.all());
	}

	@Test
	public void sweepsReportDevicesOfferingTheUuidAndLoseThoseNoLongerSeen() throws Exception
	{
		BTDiscoveryManager manager = new BTDiscoveryManager(events, app, SERVICE);
		manager.startDiscovery();
		// Only the first device counts: the second offers an unrelated UUID and the third offers
		// none.
		sweep(device("00:11:22:33:44:01", SERVICE), device("00:11:22:33:44:02", UUID.randomUUID()), device("00:11:22:33:44:03"));
		assertEquals("found 00:11:22:33:44:01", events.all());

		adapter.cancelDiscovery();
		Events.waitFor(adapter::isDiscovering, "the next sweep");
		// An empty sweep reports the device found before as gone.
		sweep();
		assertEquals("found 00:11:22:33:44:01|gone 00:11:22:33:44:01", events.all());
		manager.stopDiscovery();
		// stopDiscovery must unregister its ACTION_FOUND receiver.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
	}

	@Test
	public void btSocketCarriesOneObjectPerLineAndReportsThePeerClosing() throws Exception
	{
		BluetoothSocket socket = device("00:11:22:33:44:01").createRfcommSocketToServiceRecord(SERVICE);
		// The shadow is the remote end: its feeder is what the peer sends, its sink what the peer
		// receives.
		ShadowBluetoothSocket peer = shadowOf(socket);
		JSONSocketConnection c = new JSONSocketConnection(events, new BTJSONSocket(socket));
		c.connect();
		events.await("result true");
		// Two newline-ended objects in one write must arrive as two messages, in order.
		peer.getInputStreamFeeder().write("{\"a\":1}\n{\"b\":2}\n".getBytes());
		events.await("message {\"b\":2}");
		c.sendMessage(SocketsTest.json("c", 3));
		// A sent message must reach the peer as one line.
		assertEquals("{\"c\":3}", new BufferedReader(new InputStreamReader(peer.getOutputStreamSink())).readLine());
		Thread.sleep(500); // the peer leaves a connection that has been up a while, as in play
		// Closing the feeder ends the peer's stream, which the connection must report as lost.
		peer.getInputStreamFeeder().close();
		events.await("lost");
		assertEquals("result true|message {\"a\":1}|message {\"b\":2}|lost", events.all());
	}

	@Test
	public void aBtSocketThatCannotConnectSaysSoAndStillCloses() throws Exception
	{
		BluetoothDevice d = device("00:11:22:33:44:01", SERVICE);
		d.createRfcommSocketToServiceRecord(SERVICE).close(); // the device refuses: its socket is closed
		// The connect attempt on this device fails, and connect must report result false rather
		// than throw; close must still work after the failure.
		BTJSONSocket socket = new BTJSONSocket(d, SERVICE);
		new JSONSocketConnection(events, socket).connect();
		events.await("result false");
		socket.close();
		assertFalse(socket.isConnected());
	}

	@Test
	public void btListenerHandsBackAPlayerPerConnectionUntilStopped() throws Exception
	{
		BTJVGPlayerListener listener = new BTJVGPlayerListener("jvgtest", SERVICE);
		// The shadow server socket is read by reflection, and deviceConnected queues an incoming
		// connection before listen runs, so listen returns without waiting.
		BluetoothSocket phone = shadowOf((BluetoothServerSocket) Events.field(listener, "_btServerSocket")).deviceConnected(device("00:11:22:33:44:01"));
		JVGPlayer p = listener.listen(events);
		shadowOf(phone).getInputStreamFeeder().write("{\"a\":1}\n".getBytes());
		events.await("message {\"a\":1}");
		// The player's connection is the very one that delivered the message.
		assertSame(p.getConnection(), events.connection);
		listener.stop();
		// After stop, listen returns null instead of waiting.
		assertNull(listener.listen(events));
	}

	private BluetoothDevice device(String address, UUID... uuids)
	{
		BluetoothDevice d = adapter.getRemoteDevice(address);
		ParcelUuid[] offered = new ParcelUuid[uuids.length];
		for (int i = 0; i < uuids.length; i++)
		{
			offered[i] = new ParcelUuid(uuids[i]);
		}
		// A device with no UUIDs offers null rather than an empty array.
		shadowOf(d).setUuids(uuids.length == 0 ? null : offered);
		return d;
	}

	private void sweep(BluetoothDevice... found)
	{
		for (BluetoothDevice d : found)
		{
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Running the main looper delivers the broadcasts to their receivers, so their results can
		// be checked as soon as sweep returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
