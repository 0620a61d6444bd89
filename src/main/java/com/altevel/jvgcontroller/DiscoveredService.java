/*
 * Represents one controller host found by discovery, either an mDNS service or a Bluetooth device,
 * and opens a JSON connection to it as soon as it is built. The source object is kept so
 * wasSourcedFrom can later match a removal event to this entry; the field for the other kind of
 * source stays null.
 */
package com.altevel.jvgcontroller;

import android.bluetooth.BluetoothDevice;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.UUID;

import javax.jmdns.ServiceInfo;

class DiscoveredService
{
    private ServiceInfo _info;
    private BluetoothDevice _btDevice;
    private UUID _btUUID;
    /**
     * Random per instance, so the same host found again gets a new id.
     */
    private UUID _id;
    private JSONSocketConnection _connection;

    public UUID getId()
    {
        return _id;
    }
    public JSONSocketConnection getConnection()
    {
        return _connection;
    }

    public DiscoveredService(ServiceInfo info, IJSONSocketConnectionEventDelegate delegate) throws SocketException
    {
        System.out.println("DiscoveredService()");
        _info = info;
        _id = UUID.randomUUID();
        InetAddress[] addrs = info.getInetAddresses();
        // A new DatagramSocket on a free local port sends only to the first resolved address, at
        // the advertised port.
        IJSONSocket socket = new UDPJSONSocket(new DatagramSocket(), addrs[0], info.getPort());
        _connection = new JSONSocketConnection(delegate, socket);
        _connection.connect();
    }

    public DiscoveredService(BluetoothDevice btDevice, UUID btUUID, IJSONSocketConnectionEventDelegate delegate)
    {
        _btDevice = btDevice;
        _btUUID = btUUID;
        _id = UUID.randomUUID();
        IJSONSocket socket = new BTJSONSocket(_btDevice, _btUUID);
        _connection = new JSONSocketConnection(delegate, socket);
        _connection.connect();
    }

    public boolean wasSourcedFrom(ServiceInfo info)
    {
        if (_info == null)
        {
            return false;
        }
        // mDNS entries are matched by service key; an entry built from a Bluetooth device never
        // matches.
        return _info.getKey().equals(info.getKey());
    }

    public boolean wasSourcedFrom(BluetoothDevice btDevice)
    {
        if (_btDevice == null)
        {
            return false;
        }
        // Bluetooth entries are matched by hardware address; an entry built from mDNS never
        // matches.
        return _btDevice.getAddress().equals(btDevice.getAddress());
    }
}
