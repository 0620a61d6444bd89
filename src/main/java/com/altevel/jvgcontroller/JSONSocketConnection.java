package com.altevel.jvgcontroller;

import org.json.simple.JSONObject;

/**
 * Pairs a socket with a receive thread and reports connect and loss events to the delegate.
 */
public class JSONSocketConnection implements ReceiveMessageThreadDelegate
{
    private IJSONSocket _socket;
    private ReceiveMessageThread _receiveMessageThread;
    private IJSONSocketConnectionEventDelegate _delegate;

    public JSONSocketConnection(IJSONSocketConnectionEventDelegate delegate, IJSONSocket s)
    {
        _delegate = delegate;
        _socket = s;
    }

    /**
     * Starts two threads: one reads messages and one watches the connected state. Each call starts
     * a new pair.
     */
    public void connect()
    {
        _receiveMessageThread = new ReceiveMessageThread(_socket, this);
        new Thread(_receiveMessageThread).start();

        final JSONSocketConnection connection = this;
        Thread processThread = new Thread(new Runnable() {
            public void run()
            {
                // onConnectionResult(true) fires once, when the receive thread first reports
                // connected, and a false result is never sent. onConnectionLost fires once, when
                // it later reports not connected. If disconnect runs first, the watcher exits with
                // no loss event.
                while (_receiveMessageThread != null)
                {
                    if (_receiveMessageThread.getIsConnected())
                    {
                        _delegate.onConnectionResult(connection, true);
                        while (true)
                        {
                            if (_receiveMessageThread == null)
                            {
                                return;
                            }

                            if (!_receiveMessageThread.getIsConnected())
                            {
                                _delegate.onConnectionLost(connection);
                                disconnect();
                                return;
                            }
                        }
                    }
                }
            }
        });
        processThread.start();
    }

    public Boolean isConnected()
    {
        if (_receiveMessageThread != null && _receiveMessageThread.getIsConnected())
        {
            return true;
        }
        return false;
    }
    /**
     * A second call does nothing.
     */
    public void disconnect()
    {
        if (_receiveMessageThread != null)
        {
            _receiveMessageThread.kill();
            _receiveMessageThread = null;
        }
    }

    public void sendMessage(JSONObject o)
    {
        // Locks on the socket so that sends from several threads do not mix their lines.
        synchronized (_socket)
        {
            _socket.send(o);
        }
    }

    /**
     * Forwards each message with this connection as its source.
     */
    public void messageReceived(JSONObject o)
    {
        _delegate.onMessageReceived(this, o);
    }
}
