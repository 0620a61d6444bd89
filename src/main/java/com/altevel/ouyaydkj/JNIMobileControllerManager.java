/*
 * Runs the phone-controller server and relays its events to a delegate on the UI thread. init
 * builds the manager, and its constructor creates the server on a background thread bound to a
 * local IPv4 address. Each server call runs on a new thread and is skipped while the server is
 * still null. startServer stores the delegate that later events go to, and stopServer clears it
 * after stopping.
 */
package com.altevel.ouyaydkj;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.altevel.jvgcontroller.IJVGControllerServerEventDelegate;
import com.altevel.jvgcontroller.JVGControllerServer;
import com.altevel.jvgcontroller.JVGPlayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class JNIMobileControllerManager implements IJVGControllerServerEventDelegate {
	/**
	 * Set by startServer and cleared by stopServer's thread; events that come in while it is null
	 * are dropped.
	 */
	private IJVGControllerServerEventDelegate _passThroughDelegate;
	private Activity _activity;
	
	private static JNIMobileControllerManager _instance;
	/**
	 * Assigned on the constructor's thread, so it stays null until that thread finishes, or for
	 * good if creation throws.
	 */
	private JVGControllerServer _server;
	
	public static void init(Activity a) {
		_instance = new JNIMobileControllerManager(a);
	}
	
	public static JNIMobileControllerManager getInstance() {
		return _instance;
	}
	
	// Returns the first non-loopback IPv4 address of the interface
	private InetAddress _getIPAddressFromNetworkInterface(NetworkInterface i) {
		if (i != null) {
			Enumeration<InetAddress> ipList = i.getInetAddresses();
			while (ipList.hasMoreElements()) {
				InetAddress ad = ipList.nextElement();
				byte[] bs = ad.getAddress();
				// Four bytes means an IPv4 address; a first byte of 127 marks a loopback address,
				// which is skipped.
				if((bs.length == 4) &&
				   (bs[0] != 127)) {
					return ad;
				}
			}
		}
		return null;
	}
	
	private InetAddress _getLocalInterface(Activity activity) throws SocketException {
		InetAddress wifiAddress = _getIPAddressFromNetworkInterface(NetworkInterface.getByName("wlan0"));
		InetAddress ethAddress = _getIPAddressFromNetworkInterface(NetworkInterface.getByName("eth0"));
		// Prefers wlan0 and falls back to eth0; both may be null, which then goes to the server as
		// its address.
		return (wifiAddress != null) ? wifiAddress : ethAddress;
	}
	
	public JNIMobileControllerManager(final Activity threadactivity) {
		_activity = threadactivity;
		final JNIMobileControllerManager manager = this;
		
		Thread thread = new Thread() {
			public void run() {
				try {
					WifiManager wifi = (WifiManager) threadactivity.getSystemService(Context.WIFI_SERVICE);
					if (wifi != null) {
						// A multicast lock keeps the Wi-Fi driver from filtering incoming
						// multicast packets.
						WifiManager.MulticastLock mcLock = wifi.createMulticastLock("YDKJ");
						mcLock.acquire();
					}
					
					InetAddress localNetwork = _getLocalInterface(_activity);
					// The random id makes the advertised name differ each time a manager is built.
					UUID randomId = UUID.randomUUID();
					
					_server = new JVGControllerServer(manager, 
													  localNetwork, 
													  5601, 
													  "jackcontroller", 
													  "YDKJ OUYA (" + randomId.toString() + ")", 
													  "Connect and play YDKJ!", 
													  UUID.fromString("762ADFC9-E7CF-4241-BFE6-72E6ACAC1D1D"));
				}
				catch (Exception e) {
					System.out.println("JNIMobileControllerManager Exception : " + e);
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	public void startServer(IJVGControllerServerEventDelegate passThroughDelegate) {
		if (_server == null) { return; }
		
		System.out.println("JNIMobileControllerManager.startServer()");
		// Set before the server thread starts, so clients that join right away find the delegate.
		_passThroughDelegate = passThroughDelegate;
		
		new Thread(new Runnable() {
			public void run() {
				try {
					_server.startServer();
				}
				catch (IOException e) {
					System.out.println("JNIMobileControllerManager.startServer exception : " + e);
				}
			}
		}).start();
	}
	
	public void stopServer() {
		if (_server == null) { return; }
		
		new Thread(new Runnable() {
			public void run() {
				try {
					_server.stopServer();
				}
				catch (IOException e) {
					System.out.println("JNIMobileControllerManager.startServer exception : " + e);
				}
				// Cleared once the stop has run, so the drops it makes reach the delegate.
				_passThroughDelegate = null;
			}
		}).start();
	}
	
	public void startBroadcasting() {
		if (_server == null) { return; }
		
		new Thread(new Runnable() {
			public void run() {
				try {
					_server.startBroadcasting();
				}
				catch (IOException e) {
					System.out.println("JNIMobileControllerManager.startServer exception : " + e);
				}
			}
		}).start();
	}
	
	public void stopBroadcasting() {
		if (_server == null) { return; }
		
		new Thread(new Runnable() {
			public void run() {
				_server.stopBroadcasting();
			}
		}).start();
	}

	@Override
	public Boolean canAcceptClient(JVGPlayer c) {
		if (_passThroughDelegate != null) {
			// Runs on the server's calling thread, not the UI thread, so the answer comes back at
			// once; with no delegate the client is refused.
			return _passThroughDelegate.canAcceptClient(c).booleanValue();
		}
		return false;
	}

	@Override
	public void clientAdded(final JVGPlayer c) {
		// Each relay reads the delegate once: stopServer clears it while an event may still wait
		// for the UI thread.
		final IJVGControllerServerEventDelegate delegate = _passThroughDelegate;
		if (delegate != null) {
			_activity.runOnUiThread( new Runnable() {
				public void run() {
					delegate.clientAdded(c);
				}
			});
		}
	}

	@Override
	public void clientDropped(final JVGPlayer c) {
		final IJVGControllerServerEventDelegate delegate = _passThroughDelegate;
		if (delegate != null) {
			_activity.runOnUiThread( new Runnable() {
				public void run() {
					delegate.clientDropped(c);
				}
			});
		}
	}

	@Override
	public void receivedButtonEvent(final JVGPlayer c, final String e) {
		Log.d("GFxPlayer", "*** MobileController Input Received! ***");
		final IJVGControllerServerEventDelegate delegate = _passThroughDelegate;
		if (delegate != null) {
			Log.d("GFxPlayer", "*** MobileController Input Received -- passThroughDelegate is not NULL ***");
			_activity.runOnUiThread( new Runnable() {
				public void run() {
					Log.d("GFxPlayer", "*** MobileController Input Received -- passing input to UI Thread via Delegate ***");
					delegate.receivedButtonEvent(c, e);	
				}
			});
		}
	}

	@Override
	public void clientChangedName(final JVGPlayer c, final String newName) {
		System.out.println("JNIMobileControllerManager.clientChangedName");
		
		final IJVGControllerServerEventDelegate delegate = _passThroughDelegate;
		if (delegate != null) {
			_activity.runOnUiThread( new Runnable() {
				public void run() {
					delegate.clientChangedName(c, newName);
				}
			});
		}
	}
}
