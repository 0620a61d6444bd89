/*
 * Runs a JSON socket on two threads and turns its state into delegate events. connect starts a
 * ReceiveMessageThread, which reads the socket and hands each object back through messageReceived.
 * It also starts a watcher thread that polls that receiver to report the connect result and any
 * later loss. disconnect kills the receiver and clears the shared field, which is the signal that
 * stops the watcher. Sends go straight to the socket under its lock.
 */
package com.altevel.jvgcontroller;

import org.json.simple.JSONObject;

public class JSONSocketConnection implements ReceiveMessageThreadDelegate
{
    private IJSONSocket _socket;
    private volatile ReceiveMessageThread _receiveMessageThread;
    private IJSONSocketConnectionEventDelegate _delegate;

    public JSONSocketConnection(IJSONSocketConnectionEventDelegate delegate, IJSONSocket s)
    {
        _delegate = delegate;
        _socket = s;
    }

    public void connect()
    {
        // Until connect runs, the field is null and isConnected reports false.
        _receiveMessageThread = new ReceiveMessageThread(_socket, this);
        new Thread(_receiveMessageThread).start();

        final JSONSocketConnection connection = this;
        Thread processThread = new Thread(new Runnable() {
            public void run()
            {
                // onConnectionResult(true) fires once, when the receive thread first reports
                // connected, and onConnectionResult(false) once if the socket fails to connect
                // instead. onConnectionLost fires once, when it later reports not connected. If
                // disconnect runs first, the watcher exits with no loss event. The field is read
                // once a check, since disconnect may clear it from another thread.
                ReceiveMessageThread receiver;
                while ((receiver = _receiveMessageThread) != null)
                {
                    if (receiver.getIsConnected())
                    {
                        _delegate.onConnectionResult(connection, true);
                        while (true)
                        {
                            receiver = _receiveMessageThread;
                            if (receiver == null)
                            {
                                return;
                            }

                            if (!receiver.getIsConnected())
                            {
                                _delegate.onConnectionLost(connection);
                                // The delegate runs first, while the receiver is still set, and
                                // then disconnect clears it.
                                disconnect();
                                return;
                            }
                        }
                    }
                    else if (_socket.hasFailed())
                    {
                        _delegate.onConnectionResult(connection, false);
                        disconnect();
                        return;
                    }
                }
            }
        });
        processThread.start();
    }

    public Boolean isConnected()
    {
        ReceiveMessageThread receiver = _receiveMessageThread;
        if (receiver != null && receiver.getIsConnected())
        {
            return true;
        }
        return false;
    }
    public void disconnect()
    {
        ReceiveMessageThread receiver = _receiveMessageThread;
        if (receiver != null)
        {
            receiver.kill();
            // Clearing the field is what ends both loops in the watcher thread; a second call
            // finds null and does nothing.
            _receiveMessageThread = null;
        }
    }

    public void sendMessage(JSONObject o)
    {
        // Locking the socket keeps messages sent from different threads from interleaving.
        synchronized (_socket)
        {
            _socket.send(o);
        }
    }

    public void messageReceived(JSONObject o)
    {
        // The delegate is called on whatever thread calls this method.
        _delegate.onMessageReceived(this, o);
    }
}
