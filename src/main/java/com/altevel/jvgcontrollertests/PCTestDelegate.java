/*
 * Server event handler for manual testing that accepts every player and prints one line for each
 * add, drop, button event and name change.
 */
package com.altevel.jvgcontrollertests;

import com.altevel.jvgcontroller.IJVGControllerServerEventDelegate;
import com.altevel.jvgcontroller.JVGPlayer;

class PCTestDelegate implements IJVGControllerServerEventDelegate
{
	public PCTestDelegate(){}

	@Override
	public Boolean canAcceptClient(JVGPlayer p) {
		// Always returns true, so no player is refused.
		return true;
	}

	@Override
	public void clientAdded(JVGPlayer p) {

		System.out.println("Client Added!");
	}

	@Override
	public void clientDropped(JVGPlayer p) {
		System.out.println("Client Dropped");
	}

	@Override
	public void receivedButtonEvent(JVGPlayer p, String buttonEvent) {

		System.out.println("Received button Event : "+buttonEvent);
	}

	@Override
	public void clientChangedName(JVGPlayer p, String newName) {
		System.out.println("Client changed name : "+newName);
	}
}
