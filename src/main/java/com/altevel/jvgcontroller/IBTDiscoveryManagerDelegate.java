/*
 * Callbacks from BTDiscoveryManager when a matching device appears in, or disappears from, its
 * sweeps.
 */
package com.altevel.jvgcontroller;

import android.bluetooth.BluetoothDevice;

public interface IBTDiscoveryManagerDelegate
{
    void onDeviceDiscovered(BluetoothDevice d);
    void onDeviceLost(BluetoothDevice d);
}
