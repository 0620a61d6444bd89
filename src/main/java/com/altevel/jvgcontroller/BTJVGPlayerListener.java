/*
 * Accepts incoming Bluetooth RFCOMM connections for one service name and UUID and turns each into
 * a JVGPlayer whose JSONSocketConnection is already running. The constructor publishes the service
 * record on the default adapter, listen blocks for one client per call, and stop closes the server
 * socket.
 */
package com.altevel.jvgcontroller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;

public class BTJVGPlayerListener
{
    private String _name;
    private UUID _uuid;
    private BluetoothServerSocket _btServerSocket;

    public BTJVGPlayerListener(String name, UUID uuid) throws IOException
    {
        _name = name;
        _uuid = uuid;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        _btServerSocket = adapter.listenUsingRfcommWithServiceRecord(_name, _uuid);
    }

    /**
     * Waits for one player to connect. Returns null when accepting fails, as after stop.
     */
    public JVGPlayer listen(IJSONSocketConnectionEventDelegate delegate)
    {
        try
        {
            // accept blocks until a client connects. Closing the server socket from stop makes it
            // throw, which ends in a null return.
            JSONSocketConnection connection = new JSONSocketConnection(delegate, new BTJSONSocket(_btServerSocket.accept()));
            connection.connect();
            JVGPlayer p = new JVGPlayer();
            p.setConnection(connection);
            return p;
        }
        catch (IOException err)
        {
            return null;
        }
    }

    public void stop()
    {
        try
        {
            _btServerSocket.close();
        }
        catch (IOException err) {}
    }
}
