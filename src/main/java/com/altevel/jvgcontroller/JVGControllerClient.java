/*
 * Controller side: finds game hosts and sends the player's JSON messages to every host it reaches.
 * Hosts are found two ways. JmmDNS reports each network interface, a listener for
 * "_type._udp.local." is added on each one, and every resolved service becomes a
 * DiscoveredService. In parallel, a BTDiscoveryManager, present only when a Context was given,
 * reports Bluetooth devices with the service UUID. All discovery callbacks share
 * _discoveredServices under its lock, and the delegate learns only when that list goes from empty
 * to non-empty or back. setPlayerId and setPlayerName must be called before start.
 */
package com.altevel.jvgcontroller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.UUID;

import javax.jmdns.JmDNS;
import javax.jmdns.JmmDNS;
import javax.jmdns.NetworkTopologyEvent;
import javax.jmdns.NetworkTopologyListener;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import org.json.simple.JSONObject;

public class JVGControllerClient implements
        IJSONSocketConnectionEventDelegate,
        ServiceListener,
        NetworkTopologyListener,
        IBTDiscoveryManagerDelegate
{
    /**
     * Set only by a start that succeeds, and cleared by stop.
     */
    private boolean _isStarted = false;
    private String _playerId;
    private String _playerName;

    private IJVGControllerClientEventDelegate _delegate;

    private String _type;
    private UUID _btUuid;

    private JmmDNS _zeroConf;
    /**
     * Non-null while a search is running; _stopSearch uses it as its guard.
     */
    private ServiceListener _listener;
    private ArrayList<DiscoveredService> _discoveredServices;
    private BTDiscoveryManager _btDiscoveryManager;

    public String getPlayerId()
    {
        return _playerId;
    }

    public void setPlayerId(String playerId)
    {
        this._playerId = playerId;
    }

    public String getPlayerName()
    {
        return _playerName;
    }

    public void setPlayerName(String playerName)
    {
        this._playerName = playerName;
    }


    public JVGControllerClient(IJVGControllerClientEventDelegate delegate, Context context, String type, UUID btUuid) throws IOException
    {
        _delegate = delegate;
        _type = type;
        _btUuid = btUuid;
        // JmmDNS.Factory.getInstance returns one shared instance that covers all network
        // interfaces.
        _zeroConf = JmmDNS.Factory.getInstance();
        // Bluetooth only with an Android Context; the PC programs pass null.
        if (context != null)
        {
            _btDiscoveryManager = new BTDiscoveryManager(this, context, _btUuid);
        }

        _playerId = null;
        _playerName = null;

        _discoveredServices = new ArrayList<DiscoveredService>();
    }

    public boolean start()
    {
        System.out.println("JVGControllerClient - start");
        if (!_isStarted)
        {
            System.out.println("JVGControllerClient - " + _playerId + " - " + _playerName);
            // Without both an id and a name, start refuses, returns false and begins no search.
            if (_playerId == null || _playerName == null)
                return false;

            System.out.println("Starting search!");
            _startSearch();

            _isStarted = true;
            return true;
        }
        // Also returns false when already started.
        return false;
    }

    public void stop()
    {
        if (_isStarted)
        {
            _stopSearch();
            _isStarted = false;
        }
    }

    public void sendMessage(JSONObject obj)
    {
        if (_isStarted)
        {
            // The caller's object is changed: any existing "id" and "name" keys are overwritten.
            obj.put("id", _playerId);
            obj.put("name", _playerName);

            // Locked like the discovery callbacks, which add to the list while it is walked here.
            synchronized (_discoveredServices)
            {
                for (DiscoveredService s : _discoveredServices)
                {
                    // Services whose connection is still pending or has been lost are skipped, so
                    // they do not get this message.
                    if (s.getConnection().isConnected())
                    {
                        s.getConnection().sendMessage(obj);
                    }
                }
            }
        }
    }

    /**
     * Connection events are ignored; the connected state comes from the list of discovered
     * services instead.
     */
    public void onMessageReceived(JSONSocketConnection c, JSONObject o) {}
    public void onConnectionResult(JSONSocketConnection c, Boolean result) {}
    public void onConnectionLost(JSONSocketConnection c) {}

    private void _startSearch()
    {
        _listener = this;
        _zeroConf.addNetworkTopologyListener(this);
        if (_btDiscoveryManager != null)
        {
            _btDiscoveryManager.startDiscovery();
        }
    }

    public void inetAddressAdded(NetworkTopologyEvent event)
    {
        System.out.println("inetAddressAdded! Searching for : _" + _type + "._udp.local.");
        JmDNS mdns = event.getDNS();
        // Example: a type of "jvg" gives the service type "_jvg._udp.local.".
        mdns.addServiceListener("_" + _type + "._udp.local.", this);
    }

    public void inetAddressRemoved(NetworkTopologyEvent event)
    {
        JmDNS mdns = event.getDNS();
        mdns.removeServiceListener("_" + _type + "._udp.local.", this);
        // Also unregisters any services registered on that interface's JmDNS instance.
        mdns.unregisterAllServices();
    }

    public void serviceAdded(ServiceEvent event)
    {
        System.out.println("Service added");
        // Requests resolution with a 1 ms timeout; the full service arrives later through
        // serviceResolved.
        _zeroConf.requestServiceInfo(event.getType(), event.getName(), 1L);
    }

    public void serviceResolved(ServiceEvent ev)
    {
        synchronized (_discoveredServices)
        {
            try
            {
                System.out.println("serviceResolved!");
                // The sizes before and after let _discoveredServicesChanged detect a change
                // between empty and non-empty.
                int sizeBefore = _discoveredServices.size();

                // If creating the UDP socket throws SocketException, this service is dropped and
                // the error printed.
                _discoveredServices.add(new DiscoveredService(ev.getInfo(), this));
                _discoveredServicesChanged(sizeBefore);
            }
            catch (SocketException e)
            {
                System.out.println("JVGControllerClient - " + e);
            }
        }
    }

    public void serviceRemoved(ServiceEvent ev)
    {
        synchronized (_discoveredServices)
        {
            System.out.println("JVGController > Removed service : " + ev.getName());
            DiscoveredService removeMe = null;
            for (DiscoveredService s : _discoveredServices)
            {
                // Only the first entry with the same service key is removed.
                if (s.wasSourcedFrom(ev.getInfo()))
                {
                    removeMe = s;
                    break;
                }
            }

            if (removeMe != null)
            {
                // The entry is disconnected before removal, because once it leaves the list its
                // connection threads can no longer be reached.
                removeMe.getConnection().disconnect();
                int sizeBefore = _discoveredServices.size();
                _discoveredServices.remove(removeMe);

                _discoveredServicesChanged(sizeBefore);
            }
        }
    }

    public void onDeviceDiscovered(BluetoothDevice d)
    {
        synchronized (_discoveredServices)
        {
            int sizeBefore = _discoveredServices.size();
            // Each reported device gets a new entry that starts connecting at once.
            _discoveredServices.add(new DiscoveredService(d, _btUuid, this));
            _discoveredServicesChanged(sizeBefore);
        }
    }

    public void onDeviceLost(BluetoothDevice d)
    {
        synchronized (_discoveredServices)
        {
            DiscoveredService removeMe = null;
            for (DiscoveredService s : _discoveredServices)
            {
                if (s.wasSourcedFrom(d))
                {
                    removeMe = s;
                    break;
                }
            }

            if (removeMe != null)
            {
                removeMe.getConnection().disconnect();
                int sizeBefore = _discoveredServices.size();
                _discoveredServices.remove(removeMe);

                _discoveredServicesChanged(sizeBefore);
            }
        }
    }

    private void _stopSearch()
    {
        if (_listener != null)
        {
            // Connections are closed before the list is cleared, and the delegate is told once the
            // list is empty. Locked like the discovery callbacks, which may still add to it.
            synchronized (_discoveredServices)
            {
                for (DiscoveredService s : _discoveredServices)
                {
                    s.getConnection().disconnect();
                }

                // The list is cleared only after every entry is disconnected, and a single
                // notification follows, false if the list held anything.
                int sizeBefore = _discoveredServices.size();
                _discoveredServices.clear();
                _discoveredServicesChanged(sizeBefore);
            }

            _zeroConf.removeNetworkTopologyListener(this);
            // The service-type listener is removed through the shared instance.
            _zeroConf.removeServiceListener("_" + _type + "._udp.local.", _listener);
            _listener = null;
            if (_btDiscoveryManager != null)
            {
                _btDiscoveryManager.stopDiscovery();
            }
        }
    }

    private void _discoveredServicesChanged(int sizeBefore)
    {
        System.out.println("_discoveredServicesChanged : " + sizeBefore + " - " + _discoveredServices.size());
        // Example: going from 0 to 1 reports true, 1 to 2 reports nothing, and 2 to 0 reports
        // false; any change that keeps the list empty, or keeps it non-empty, is silent.
        if (sizeBefore == 0 && _discoveredServices.size() > 0)
        {
            _delegate.onConnectedStateChanged(true);
        }
        else if (_discoveredServices.size() == 0 && sizeBefore > 0)
        {
            _delegate.onConnectedStateChanged(false);
        }
    }
}
