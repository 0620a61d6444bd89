package com.altevel.jvgcontroller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/** TCP Socket implementation that sends JSON objects as strings. When connecting to a server by address
 *  it spins out a connection thread to deal with the connection. The socket will not try to determine if it keeps
 *  the connection, this will be implemented by a different class.
 * 
 *
 */
@SuppressWarnings("all")
public class TCPJSONSocket implements IJSONSocket
{	
	private InetSocketAddress _address;
	private Socket _socket;
	private BufferedReader _in;
	private PrintWriter _out;
	private Thread _connectionThread;
	private volatile Boolean _connected;
	private volatile boolean _failed;

	/** Connect to a specific address.
	 * 
	 * @param address The socket address to use.
	 */
	public TCPJSONSocket(InetSocketAddress address)
	{
		_address = address;
		_socket = new Socket();
		_connected = false;
		_connectionThread = new Thread(new Runnable() {					
			public void run() {				
				try{
					_socket.connect(_address);
					_in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
					_out = new PrintWriter(_socket.getOutputStream(), true);

					// Let calls to isConnected() return valid information
					_connected = true;
				}
				catch(IOException e)
				{
					System.out.println("TCPJSONSocket - "+e);
					_socket = null;
					_failed = true;
					return;
				}
				
				// Simple code to keep this thread alive. Its only used for making the connection
                while(_connected){};
				
				System.out.println("TCPJSONSocket : Closing");

				try{
					_socket.close();
				}
				catch(IOException e){}
				finally
				{
					_socket = null;
				}
			}
		});
		_connectionThread.start();
	}

	/** Create a socket and handle the data. Used by a server.
	 *
	 * @param s The socket that is already connected to the client.
	 */
	public TCPJSONSocket(Socket s)
	{
		try{
			_socket = s;
			_in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
			_out = new PrintWriter(_socket.getOutputStream(), true);
		}
		catch(IOException e)
		{
			_connected = false;
			return;
		}
		_connected = true;
	}

	public boolean isConnected()
	{
		return (_in != null && _out != null);
	}

	public boolean hasFailed()
	{
		return _failed;
	}

	@Override
	public JSONObject receive() {

		// Return nothing if we are not connected
		JSONObject out = null;

		if (_in != null)
		{
			// Get the string from the buffer
			String response;
			try {
				response = _in.readLine();
				if (response == null){return out;}
			}
			catch(IOException e){ return out; }

			// Parse the result
			Object parsed = JSONValue.parse(response);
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
		if (_out != null){_out.println( o.toString() ); }
	}

	@Override
	public void close() {

		try
		{
			if (_in != null){_in.close();}
			if (_out != null){_out.close();}
			if (_socket != null){_socket.close();}
		}
		catch(IOException e) { }

		_connected = false;
	}
}
