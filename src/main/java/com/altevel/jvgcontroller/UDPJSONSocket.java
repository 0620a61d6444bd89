package com.altevel.jvgcontroller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * UDP connection established to a single endpoint. Opposite of a player listener since it tries to connect to a specific server.
 */
public class UDPJSONSocket implements IJSONSocket
{
	private DatagramSocket _socket;
	private InetAddress _targetAddress;
	private int _targetPort;

	public UDPJSONSocket(DatagramSocket inSocket, InetAddress targetAddress, int targetPort) throws SocketException
	{
		_socket = inSocket;
		_targetAddress = targetAddress;
		_targetPort = targetPort;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public boolean hasFailed() {
		return false;
	}

	@Override
	public JSONObject receive() {

		// Return nothing if we are not connected
		JSONObject out = null;

		if (isConnected())
		{
			// Get the string from the buffer
			byte[] buffer = new byte[2048];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length, _targetAddress, _targetPort);
			try
			{
				_socket.receive(packet);
			}
			catch(IOException e){ return out; }

			String inRaw = new String(packet.getData(), 0, packet.getLength());

			// Parse the result
			Object parsed = JSONValue.parse(inRaw);
			if (parsed instanceof JSONObject)
			{
				out = (JSONObject)parsed;
			}
		}

		// Return the parsed response
		return out;
	}

	@Override
	public void send(JSONObject o) {

		if (isConnected())
		{
			byte[] buffer = o.toString().getBytes();
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length, _targetAddress, _targetPort);
			try
			{
				_socket.send(packet);
			}
			catch(IOException e){}
		}
	}

	@Override
	public void close() {
		_socket.close();
	}
}
