package com.altevel.jvgcontroller;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Opens a TCP server socket for players to connect to.
 *
 *
 */
public class TCPJVGPlayerListener
{
	private ServerSocket _tcpServerSocket;

	public TCPJVGPlayerListener(InetAddress serverInterface, int port) throws IOException
	{
		_tcpServerSocket = new ServerSocket(port, 0, serverInterface);
	}


	/**
	 * Waits for one player to connect. Returns null when accepting fails, as after stop.
	 */
	public JVGPlayer listen(IJSONSocketConnectionEventDelegate delegate)
	{
		try
		{
			JSONSocketConnection connection = new JSONSocketConnection(delegate, new TCPJSONSocket(_tcpServerSocket.accept()));
			connection.connect();
			JVGPlayer p = new JVGPlayer();
			p.setConnection(connection);
			return p;
		}
		catch(IOException e)
		{
			return null;
		}
	}

	public void stop()
	{
		try
		{
			_tcpServerSocket.close();
		}
		catch(IOException e){}
	}
}
