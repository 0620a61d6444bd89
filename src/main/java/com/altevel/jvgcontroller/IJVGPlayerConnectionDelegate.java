/*
 * Player arrival, departure and message callbacks, which JVGControllerServer implements to track
 * its clients.
 */
package com.altevel.jvgcontroller;

import org.json.simple.JSONObject;

public interface IJVGPlayerConnectionDelegate
{
    void onPlayerAdded(JVGPlayer p);
    void onPlayerDropped(JVGPlayer p);
    void onPlayerSentMessage(JVGPlayer p, JSONObject o);
}
