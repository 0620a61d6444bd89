/*
 * Lets the game host veto players and receive their joins, renames, drops and button events.
 */
package com.altevel.jvgcontroller;

public interface IJVGControllerServerEventDelegate
{
    Boolean canAcceptClient(JVGPlayer p);

    void clientAdded(JVGPlayer p);
    void clientChangedName(JVGPlayer p, String newName);
    void clientDropped(JVGPlayer p);
    void receivedButtonEvent(JVGPlayer p, String event);
}
