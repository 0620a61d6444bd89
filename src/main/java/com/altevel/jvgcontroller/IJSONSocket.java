package com.altevel.jvgcontroller;

import org.json.simple.JSONObject;

/**
 * Transport that carries one JSON object per message.
 */
public interface IJSONSocket
{
    // isConnected when true, allows messages to be sent/received
    boolean isConnected();
    // hasFailed when true, the connection attempt has failed and isConnected will never be true
    boolean hasFailed();
    void send(JSONObject message);
    JSONObject receive();
    void close();
}
