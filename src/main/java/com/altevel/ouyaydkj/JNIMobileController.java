/*
 * Links native code to the phone-controller server: native calls start and stop the server or its
 * broadcasting through JNIMobileControllerManager, and server events come back here and go to the
 * native methods. Each event passes on the player's id, plus the name, button event or new name.
 */
package com.altevel.ouyaydkj;

import com.altevel.jvgcontroller.IJVGControllerServerEventDelegate;
import com.altevel.jvgcontroller.JVGPlayer;

public class JNIMobileController implements IJVGControllerServerEventDelegate {
	public void startServer() {
		System.out.println("JNIMobileController.startServer");
		// Passes itself as the delegate, so the manager relays client events back to this object.
		JNIMobileControllerManager.getInstance().startServer(this);
	}
	
	public void stopServer() {
		System.out.println("JNIMobileController.stopServer");
		JNIMobileControllerManager.getInstance().stopServer();
	}
	
	public void startBroadcasting() {
		System.out.println("JNIMobileController.startBroadcasting");
		JNIMobileControllerManager.getInstance().startBroadcasting();
	}
	
	public void stopBroadcasting() {
		System.out.println("JNIMobileController.stopBroadcasting");
		JNIMobileControllerManager.getInstance().stopBroadcasting();
	}
	
	/**
	 * The native side decides; its boolean is boxed into the Boolean that the interface needs.
	 */
	public Boolean canAcceptClient(JVGPlayer c) {
		System.out.println("JNIMobileController.canAcceptClient");
		return NativeCanAcceptClient();
	}
	
	public void clientAdded(JVGPlayer c) {
		System.out.println("JVGController Client Added : " + c.getId() + "/" + c.getName());
		// The native side keeps players by id; later drops, button events and renames pass only
		// that id.
		NativeClientAdded(c.getId(), c.getName());
	}
	
	public void clientDropped(JVGPlayer c) {
		System.out.println("JVGController Client Dropped : " + c.getId() + "/" + c.getName());
		NativeClientDropped(c.getId());
	}
	
	public void receivedButtonEvent(JVGPlayer c, String buttonEvent) {
		System.out.println("JVGController Received Button Event : " + c.getId() + "/" + c.getName() + " : " + buttonEvent);
		NativeClientReceivedButtonEvent(c.getId(), buttonEvent);		
	}
	
	public void clientChangedName(JVGPlayer c, String newName) {
		System.out.println("JNIMobileController.clientChangedName");
		NativeClientChangedName(c.getId(), newName);
	}
	
	private static native boolean NativeCanAcceptClient();
	private static native void NativeClientAdded(String id, String name);
	private static native void NativeClientDropped(String id);
	private static native void NativeClientReceivedButtonEvent(String id, String buttonEvent);
	private static native void NativeClientChangedName(String id, String name);
}
