package com.altevel.jvgcontroller;

import org.json.simple.JSONObject;

/**
 * Transport that carries one JSON object per message.
 */
public interface IJSONSocket
{
    // isConnected when true, allows messages to be sent/received
    boolean isConnected();
    void send(JSONObject message);
    JSONObject receive();
    void close();
}
