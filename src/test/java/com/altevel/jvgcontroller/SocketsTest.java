/*
 * Tests the TCP and UDP transports under a JSONSocketConnection, and the TCP player listener, all
 * over the loopback address. Each test drives real sockets from both ends and checks the Events
 * lines for what the connection reported and in what order. json() builds a one-key object for
 * sending and is shared with BluetoothTest.
 */
package com.altevel.jvgcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.simple.JSONObject;
import org.junit.Test;

/** The TCP and UDP transports under a JSONSocketConnection, and the TCP player listener. */
public class SocketsTest
{
	@Test
	public void tcpCarriesOneObjectPerMessageBothWaysAndReportsThePeerClosing() throws Exception
	{
		// Port 0 picks a free port on loopback; backlog 0 leaves the queue length to the system.
		ServerSocket listener = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		Events events = new Events();
		TCPJSONSocket phoneSocket = new TCPJSONSocket(new InetSocketAddress(listener.getInetAddress(), listener.getLocalPort()));
		JSONSocketConnection phone = new JSONSocketConnection(events, phoneSocket);
		// connect returns at once; the connection completes only after the accept below, and only
		// then comes "result true".
		phone.connect();
		Socket accepted = listener.accept();
		accepted.setSoTimeout(10000);
		// The server end is used directly through send and receive, with no connection or
		// delegate.
		TCPJSONSocket server = new TCPJSONSocket(accepted);
		events.await("result true");

		server.send(json("a", 1));
		server.send(json("b", 2));
		phone.sendMessage(json("c", 3));
		phone.sendMessage(json("d", 4));
		// Each receive returns one object, in the order the objects were sent.
		assertEquals("{\"c\":3}", String.valueOf(server.receive()));
		assertEquals("{\"d\":4}", String.valueOf(server.receive()));
		Thread.sleep(500); // the peer leaves a connection that has been up a while, as in play
		// Closing the server end must make the phone's connection report lost.
		server.close();
		events.await("lost");
		assertEquals("result true|message {\"a\":1}|message {\"b\":2}|lost", events.all());
		// The closed socket's connection thread ends.
		Thread connecting = (Thread) Events.field(phoneSocket, "_connectionThread");
		// Waits up to 10 s for the connection thread to finish.
		connecting.join(10000);
		assertFalse(connecting.isAlive());
		listener.close();
	}

	@Test
	public void tcpReportsAConnectionThatCannotBeMade() throws Exception
	{
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		// Bound and then closed, so the port has no listener and the connect is refused.
		closed.close();
		Events events = new Events();
		JSONSocketConnection c = new JSONSocketConnection(events, new TCPJSONSocket(new InetSocketAddress(closed.getInetAddress(), closed.getLocalPort())));
		c.connect();
		events.await("result false");
		assertFalse(c.isConnected());
	}

	@Test
	public void udpSendsToItsTargetAndReceivesItsAnswers() throws Exception
	{
		DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		server.setSoTimeout(10000);
		Events events = new Events();
		// The client's unbound DatagramSocket takes a free port; connect is called before sending
		// as with the other transports.
		JSONSocketConnection c = new JSONSocketConnection(events, new UDPJSONSocket(new DatagramSocket(), server.getLocalAddress(), server.getLocalPort()));
		c.connect();
		c.sendMessage(json("a", 1));
		DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
		server.receive(in);
		assertEquals("{\"a\":1}", new String(in.getData(), 0, in.getLength()));
		byte[] answer = "{\"b\":2}".getBytes();
		// The answer goes to the address the datagram came from, the client's port, where the
		// connection receives it.
		server.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
		events.await("message {\"b\":2}");
		server.close();
	}

	@Test
	public void tcpListenerHandsBackAPlayerPerConnectionUntilStopped() throws Exception
	{
		// The fixed port 6773 must be free on loopback.
		TCPJVGPlayerListener listener = new TCPJVGPlayerListener(InetAddress.getLoopbackAddress(), 6773);
		// The phone connects before listen is called; the pending connection waits in the backlog,
		// so listen accepts it at once.
		Socket phone = new Socket(InetAddress.getLoopbackAddress(), 6773);
		Events events = new Events();
		JVGPlayer p = listener.listen(events);
		// println ends the object with a newline, and the writer flushes on it.
		new PrintWriter(phone.getOutputStream(), true).println("{\"a\":1}");
		events.await("message {\"a\":1}");
		assertSame(p.getConnection(), events.connection);
		listener.stop();
		// After stop, listen returns null instead of waiting.
		assertNull(listener.listen(events));
		phone.close();
	}

	static JSONObject json(String key, Object value)
	{
		JSONObject o = new JSONObject();
		o.put(key, value);
		return o;
	}
}
