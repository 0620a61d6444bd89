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


	public JVGPlayer listen(IJSONSocketConnectionEventDelegate delegate)
	{
		return null;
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
