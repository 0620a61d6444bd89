/*
 * Binds one datagram socket and starts a background thread that reads packets of up to 2048 bytes,
 * parses each as a JSON object and looks up a player by its "id" field. The first packet for an id
 * creates a player whose connection replies over the same socket to that packet's sender address
 * and port, and reports it as added. Every accepted packet is then passed on as a message from its
 * player. stop closes the socket, which makes the blocked receive throw and ends the thread, then
 * reports each known player as dropped.
 */
package com.altevel.jvgcontroller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/** Listens for UDP data coming in from clients and creates a player object based on
 * the player id the data carries.
 *
 *
 */
public class UDPJVGPlayerListener
{
	private IJVGPlayerConnectionDelegate _delegate;
	private DatagramSocket _socket;
	private ArrayList<JVGPlayer> _players;

	public UDPJVGPlayerListener(IJVGPlayerConnectionDelegate delegate, InetAddress serverInterface, int port) throws IOException
	{
		_delegate = delegate;
		_socket = new DatagramSocket(port, serverInterface);
		_players = new ArrayList<JVGPlayer>();

		Thread listenThread = new Thread(new Runnable() {
			@Override
			public void run() {

				while(true)
				{
					byte[] buffer = new byte[2048];
					DatagramPacket inPacket = new DatagramPacket(buffer, buffer.length);
					try
					{
						_socket.receive(inPacket);
						String inRaw = new String(inPacket.getData(), 0, inPacket.getLength());
						Object parsed = JSONValue.parse(inRaw);
						if (!(parsed instanceof JSONObject))
						{
							continue;
						}
						JSONObject o = (JSONObject) parsed;

						// Generate a player object based on the information
						// Does it have a player for this ID?
						Object idValue = o.get("id");
						Object nameValue = o.get("name");
						// Packets whose id or name is present but not a string are skipped. A
						// missing id is allowed, so all packets without one share a single player
						// whose id is null.
						if ((idValue != null && !(idValue instanceof String))
								|| (nameValue != null && !(nameValue instanceof String)))
						{
							continue;
						}
						String id = (String)idValue;
                        String name = (String)nameValue;
						JVGPlayer existingPlayer = _getPlayerFromId(id);
						if (existingPlayer == null)
						{
							JVGPlayer p = new JVGPlayer();
							p.setId(id);
                            p.setName(name);
							// The connection is built with no event delegate; messages reach the
							// server through onPlayerSentMessage instead.
							p.setConnection(new JSONSocketConnection(null, new UDPJSONSocket(_socket, inPacket.getAddress(), inPacket.getPort())));
							_players.add(p);
							_delegate.onPlayerAdded(p);
							existingPlayer = p;
						}

						_delegate.onPlayerSentMessage(existingPlayer, o);
					}
					catch(IOException e) {
						System.err.println("UDPJVGPlayerListener Exception : "+e);
						return;
					}
				}
			}
		});
		listenThread.start();
	}

	public void stop()
	{
		_socket.close();
		for(JVGPlayer p : _players)
		{
			_delegate.onPlayerDropped(p);
		}
		_players.clear();
	}

	private JVGPlayer _getPlayerFromId(String id)
	{
		for(JVGPlayer p : _players)
		{
			// Null-safe equality, so a null id matches only a player stored with a null id.
			if (p.getId() == null ? id == null : p.getId().equals(id)) return p;
		}

		return null;
	}

}
