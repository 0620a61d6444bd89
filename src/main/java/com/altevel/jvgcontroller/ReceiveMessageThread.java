package com.altevel.jvgcontroller;

import org.json.simple.JSONObject;

/** Receives messages from a connected socket. Fires a delegate event when a message is received.
 * 
 *
 */
class ReceiveMessageThread implements Runnable
{		
	private volatile IJSONSocket _socket;
	private ReceiveMessageThreadDelegate _delegate;
	private volatile Boolean _isKilled;
		
	public ReceiveMessageThread(IJSONSocket socket, ReceiveMessageThreadDelegate delegate)
	{
		_socket			= socket;
		_delegate		= delegate;
		_isKilled		= false;
	}
		
	/** Return true if the attached socket is connected or not.
	 * 
	 * @return True or not based on if the internal socket is connected
	 */
	public Boolean getIsConnected()
	{
		// Read once: the receive thread may null it between two reads.
		IJSONSocket socket = _socket;
		return (socket != null && socket.isConnected());
	}
		
	/**
	 * Kill the thread supporting this class. 
	 */
	public void kill()
	{
		_isKilled = true;
	}
		
	public void run()
	{
		while(true)
		{
			if (_socket.isConnected())
			{
				// Put here to support a better response time when killing this thread
				while( ! _isKilled)
				{				
					JSONObject in = _socket.receive();
					if (in == null)
					{	
						break;
					}
					_delegate.messageReceived(in);
				}
										
				// If we reach this point, the connection dropped or the thread was killed
				// and we should close the current socket.
				_socket.close();
				_socket = null;

				return;
			}

			// Check the kill state
			if (_isKilled){return;}
		}			
	}	
}
