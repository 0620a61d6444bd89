/*
 * Carries JSON objects as text lines over a Bluetooth RFCOMM socket, implementing IJSONSocket. One
 * constructor opens an outgoing connection to a device's service UUID on a background thread and
 * reports failure through hasFailed. The other wraps a socket a server has already accepted and is
 * usable at once. Once the reader and writer exist, send writes each object as one line, and
 * receive blocks for the next line and parses it.
 */
package com.altevel.jvgcontroller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class BTJSONSocket implements IJSONSocket
{
    private BluetoothDevice _device;
    private UUID _uuid;

    private BluetoothSocket _socket;
    private BufferedReader _in;
    private PrintWriter _out;
    /**
     * In the outgoing constructor this also keeps the connection thread alive; when close sets it
     * false, that thread closes the socket.
     */
    private volatile Boolean _connected;
    /**
     * Set on the connection thread and read from other threads through hasFailed, hence volatile.
     */
    private volatile boolean _failed;

    private Thread _connectionThread;

    public BTJSONSocket(BluetoothDevice d, UUID uuid)
    {
        _device = d;
        _uuid = uuid;

        try
        {
            _socket = _device.createRfcommSocketToServiceRecord(_uuid);
        }
        catch (IOException e)
        {
            // No socket to connect: the attempt has failed before it began.
            _failed = true;
            return;
        }

        _connected = false;

        _connectionThread = new Thread(new Runnable()
        {
            public void run()
            {
                // connect blocks until the link is made or fails, which is why it runs off the
                // constructor's thread.
                try
                {
                    // Connect to the server.
                    _socket.connect();

                    // Set up receive and send objects.
                    _in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
                    // Autoflush makes each println in send go out immediately.
                    _out = new PrintWriter(_socket.getOutputStream(), true);

                    // We're connected!
                    _connected = true;
                }
                catch(IOException e)
                {
                    System.out.println("TCPJSONSocket - " + e);
                    _socket = null;
                    _failed = true;
                    return;
                }

                // Holds the socket open until close sets _connected false.
                while (_connected)
                {
                }

                System.out.println("TCPJSONSocket : Closing");
                try
                {
                    _socket.close();

                }
                catch (IOException e) {}
                finally
                {
                    _socket = null;
                }
            }
        });

        _connectionThread.start();
    }

    /**
     * Wraps a socket that is already connected, as returned by accept. It never sets _failed, so
     * if the streams cannot be opened, isConnected simply stays false.
     */
    public BTJSONSocket(BluetoothSocket s)
    {
        try
        {
            _socket = s;
            _in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
            _out = new PrintWriter(_socket.getOutputStream(), true);
        }
        catch (IOException e)
        {
            _connected = false;
            return;
        }

        _connected = true;
    }

    public boolean isConnected()
    {
        // Connection is judged by whether both streams exist, so in the outgoing case it turns
        // true only after the background connect succeeds.
        return (_in != null && _out != null);
    }

    public boolean hasFailed()
    {
        return _failed;
    }

    /**
     * Blocks until a whole line arrives. Returns null when there is no stream, the read fails or the
     * peer has closed.
     */
    public JSONObject receive()
    {
        JSONObject ret = null;
        if (_in != null)
        {
            String input;
            try
            {
                input = _in.readLine();
                if (input == null)
                {
                    return ret;
                }
            }
            catch (IOException err)
            {
                return ret;
            }

            // The whole line is parsed as one JSON value and cast to an object.
            ret = (JSONObject)JSONValue.parse(input);
        }
        return ret;
    }

    public void send(JSONObject o)
    {
        if (_out != null)
        {
            // println ends the object with a line break, which is the delimiter receive reads up
            // to.
            _out.println(o.toString());
        }
    }

    public void close()
    {
        try
        {
            if (_in != null)
            {
                _in.close();
            }
            if (_out != null)
            {
                _out.close();
            }
            if (_socket != null)
            {
                _socket.close();
            }
        }
        catch (IOException e){}
        // Clearing the flag also ends the keep-alive loop on the outgoing constructor's thread.
        _connected = false;
    }
}
