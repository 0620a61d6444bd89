/*
 * When the client reports it has connected, starts a timer that sends a "buttonEvents" message
 * listing one button through the shared static client, first after one second and then every
 * second.
 */
package com.altevel.jvgcontrollertests;

import com.altevel.jvgcontroller.IJVGControllerClientEventDelegate;

import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class JVGControllerClientPCTestDelegate implements IJVGControllerClientEventDelegate
{
	public JVGControllerClientPCTestDelegate()
	{
	}
	
	@Override
	public void onConnectedStateChanged(boolean connected) 
	{
		// Each true callback starts a new timer, and a false one does nothing, so earlier timers
		// keep running.
		if (connected)
		{
			Timer t = new Timer();
			t.scheduleAtFixedRate(new TimerTask() {
				@SuppressWarnings("unchecked")
				public void run() {
					
					// Send a test message
					JSONObject o = new JSONObject();
					o.put("type", "buttonEvents");
					
					JSONArray buttons = new JSONArray();
					buttons.add("a button");
					o.put("buttons", buttons);
					
					JVGControllerClientPCTest.client.sendMessage(o);
				}
			}, 1000, 1000);
		}
	}
}
