package com.altevel.jvgcontroller;

import org.json.simple.JSONObject;

/** Delegate for receiving messages.
 * 
 *
 */
interface ReceiveMessageThreadDelegate
{
	public void messageReceived(JSONObject message);
}
