/*
 * Host side: advertises a "_type._udp.local." mDNS service on one interface, listens for players
 * on a UDP port through UDPJVGPlayerListener, and tracks the players the delegate accepts. The
 * listener reports players back through the IJVGPlayerConnectionDelegate methods. Messages from
 * accepted players are checked for required keys, name changes are passed on, and button events
 * are unpacked one at a time. Listening (startServer) and being found (startBroadcasting) are
 * started separately.
 */
package com.altevel.jvgcontroller;

import com.altevel.util.MissingKeyException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.UUID;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JVGControllerServer implements IJVGPlayerConnectionDelegate
{
    private IJVGControllerServerEventDelegate _eventDelegate;

    private InetAddress _serverInterface;
    private int _port;
    private String _type;
    private String _name;
    private String _description;

    private UDPJVGPlayerListener _playerListener;

    private JmDNS _jmdns;

    private ArrayList<JVGPlayer> _connectedClients;

    public JVGControllerServer(IJVGControllerServerEventDelegate eventDelegate,
                               InetAddress serverInterface,
                               int port,
                               String type,
                               String name,
                               String description,
                               UUID btUuid) throws IOException
    {
        _eventDelegate = eventDelegate;
        _serverInterface = serverInterface;
        _port = port;
        _type = type;
        _name = name;
        _description = description;

        // The JmDNS instance is bound to the given interface at construction, before anything is
        // advertised.
        _jmdns = JmDNS.create(_serverInterface);

        _connectedClients = new ArrayList<JVGPlayer>();
    }


    public void startServer() throws IOException
    {
        _playerListener = new UDPJVGPlayerListener(this, _serverInterface, _port);
    }

    public void stopServer() throws IOException
    {
        // Requires startServer to have run first, since the listener is created there.
        _playerListener.stop();
    }

    public void startBroadcasting() throws IOException
    {
        // The advertised port is the same one the player listener is given.
        ServiceInfo s = ServiceInfo.create("_" + _type + "._udp.local.", _name, _port, _description);
        _jmdns.registerService(s);
    }

    public void stopBroadcasting()
    {
        _jmdns.unregisterAllServices();
    }

    public void sendMessage(JVGPlayer p, JSONObject o)
    {
        p.getConnection().sendMessage(o);
    }

    /**
     * A player the delegate refuses is not added, and its messages are dropped.
     */
    public void onPlayerAdded(JVGPlayer p)
    {
        if (_eventDelegate.canAcceptClient(p))
        {
            _connectedClients.add(p);
            _eventDelegate.clientAdded(p);
        }
    }

    public void onPlayerDropped(JVGPlayer p)
    {
        // Only players that were accepted are reported as dropped.
        if (_connectedClients.remove(p))
        {
            _eventDelegate.clientDropped(p);
        }
    }

    public void onPlayerSentMessage(JVGPlayer p, JSONObject o)
    {
        // Messages from players never accepted, or already dropped, are ignored.
        if (!_connectedClients.contains(p))
        {
            return;
        }
        try
        {
            String id = (String)_get(o, "id");
            String name = (String)_get(o, "name");
            String type = (String)_get(o, "type");

            // Example: the first message from a player with no name yet sets the name and reports
            // the change; later messages with the same name report nothing.
            if (p.getName() == null || !p.getName().equals(name))
            {
                p.setName(name);
                _eventDelegate.clientChangedName(p, p.getName());
            }

            // Any other type is ignored after the name check. A "buttonEvents" message that lacks
            // "buttons" throws only after the name change has been applied.
            if (type.equals("buttonEvents"))
            {
                JSONArray buttons = (JSONArray)_get(o, "buttons");
                for (Object button : buttons)
                {
                    _eventDelegate.receivedButtonEvent(p, (String)button);
                }
            }
        }
        catch (MissingKeyException e)
        {
            // The rest of the message is dropped and the error is printed.
            System.err.println(e.getMessage());
        }
    }

    private Object _get(JSONObject j, String key) throws MissingKeyException
    {
        // containsKey separates a missing key, which throws, from a key present with a null value,
        // which returns null.
        if (!j.containsKey(key))
        {
            throw new MissingKeyException(key);
        }

        return j.get(key);
    }
}
