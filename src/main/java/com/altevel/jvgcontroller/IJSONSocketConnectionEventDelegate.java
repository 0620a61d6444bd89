/*
 * Receives a connection's incoming messages, its single connect result, and any later loss of the
 * connection.
 */
package com.altevel.jvgcontroller;

import org.json.simple.JSONObject;

public interface IJSONSocketConnectionEventDelegate
{
    void onMessageReceived(JSONSocketConnection connection, JSONObject message);
    void onConnectionResult(JSONSocketConnection connection, Boolean result);
    void onConnectionLost(JSONSocketConnection connection);
}
