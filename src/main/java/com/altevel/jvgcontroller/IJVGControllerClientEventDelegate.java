/*
 * Told when the client goes from no discovered services to some, or back.
 */
package com.altevel.jvgcontroller;

public interface IJVGControllerClientEventDelegate
{
    void onConnectedStateChanged(boolean isConnected);
}
