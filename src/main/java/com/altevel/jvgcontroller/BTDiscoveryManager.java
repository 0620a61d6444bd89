/*
 * Finds nearby Bluetooth devices that advertise one service UUID by running repeated discovery
 * sweeps, and tells a delegate about each device that appears or drops out. startDiscovery
 * registers this receiver for found-device and discovery-finished broadcasts and begins the first
 * sweep. During a sweep, matching devices are collected. When the sweep finishes, they are
 * compared by address with the standing list, the difference is reported, and a Timer starts the
 * next sweep 15 seconds later. stopDiscovery ends the cycle and empties both lists.
 */
package com.altevel.jvgcontroller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BTDiscoveryManager extends BroadcastReceiver
{
    /**
     * Pause, in milliseconds, from the end of one sweep to the start of the next.
     */
    public static final int MS_BETWEEN_SWEEPS = 15000;
    private BluetoothAdapter _adapter;
    /**
     * Guards startDiscovery and stopDiscovery so the receiver is registered and unregistered only
     * once per start and stop pair.
     */
    private Boolean _isDiscovering;
    /**
     * Devices the delegate has been told about and not yet told are lost.
     */
    private ArrayList<BluetoothDevice> _discoveredDevices;
    private IBTDiscoveryManagerDelegate _delegate;
    private Context _context;
    private UUID _uuidToSearchFor;
    /**
     * True from the start of a sweep until its finished broadcast is handled; broadcasts that
     * arrive while it is false are ignored.
     */
    private Boolean _isSweeping;
    /**
     * Matching devices seen in the sweep in progress; the same device may appear more than once if
     * the system reports it twice.
     */
    private ArrayList<BluetoothDevice> _currentSweepDiscoveredDevices;
    private Timer _timer;

    public BTDiscoveryManager(IBTDiscoveryManagerDelegate delegate, Context context, UUID uuidToSearchFor)
    {
        _delegate = delegate;
        _context = context;
        _uuidToSearchFor = uuidToSearchFor;
        _adapter = BluetoothAdapter.getDefaultAdapter();
        _isDiscovering = false;
        _discoveredDevices = new ArrayList<BluetoothDevice>();

        _isSweeping = false;
        _currentSweepDiscoveredDevices = new ArrayList<BluetoothDevice>();
    }

    public void startDiscovery()
    {
        System.out.println("BTDiscoveryManager > Starting discovery");
        // A second call while running does nothing, so the receiver is never registered twice.
        if (!_isDiscovering)
        {
            // Register the broadcast receiver
            IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // The receiver is registered under two filters; the single unregisterReceiver in
            // stopDiscovery removes both.
            _context.registerReceiver(this, filter1);
            IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            _context.registerReceiver(this, filter2);

            _startSweep();
            _isDiscovering = true;
        }
    }

    public void stopDiscovery()
    {
        if (_isDiscovering)
        {
            if (_timer != null)
            {
                // Cancelling the timer keeps a pending sweep from starting after discovery has
                // stopped.
                _timer.cancel();
                _timer = null;
            }

            _adapter.cancelDiscovery();
            _context.unregisterReceiver(this);

            // Devices still listed are dropped without onDeviceLost, so the delegate hears nothing
            // about them on stop.
            _discoveredDevices.clear();
            _currentSweepDiscoveredDevices.clear();
            _isSweeping = false;

            _isDiscovering = false;
        }
    }

    private void _startSweep()
    {
        if (!_isSweeping)
        {
            System.out.println("BTDiscoveryManager > Sweeping...");

            _isSweeping = true;
            // During a sweep no next sweep is scheduled yet, so stopDiscovery has no timer to
            // cancel until the sweep finishes.
            _timer = null;

            _adapter.startDiscovery();
            // Clearing here means only devices found in this sweep decide what is present when it
            // ends.
            _currentSweepDiscoveredDevices.clear();
        }
    }

    private void _addDevice(BluetoothDevice d)
    {
        _discoveredDevices.add(d);
        _delegate.onDeviceDiscovered(d);
    }

    private void _removeDevice(BluetoothDevice d)
    {
        _discoveredDevices.remove(d);
        _delegate.onDeviceLost(d);
    }

    private Boolean _deviceIsInList(BluetoothDevice d, ArrayList<BluetoothDevice> l)
    {
        for (BluetoothDevice current : l)
        {
            // Devices are matched by hardware address, not by object identity.
            if (current.getAddress().equals(d.getAddress()))
            {
                return true;
            }
        }
        return false;
    }

    public void onReceive(Context context, Intent intent)
    {
        if (_isSweeping)
        {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_FOUND))
            {
                System.out.println("Found device");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // getUuids returns the UUIDs the system has cached for the device and can be null,
                // in which case the device is not counted.
                ParcelUuid[] uuids = device.getUuids();
                Boolean hasFeature = uuids != null && Arrays.asList(uuids).contains(new ParcelUuid(_uuidToSearchFor));
                if (hasFeature)
                {
                    _currentSweepDiscoveredDevices.add(device);
                }
            }
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            {
                // Devices that are in _discoveredDevices but not in _currentSweepDiscoveredDevices need to be removed.
                System.out.println("Discovery finished!");
                // Example: with a standing list of {A, B} and a sweep of {B, C}, A is reported
                // lost, C is reported discovered, and B is left as it is.
                ArrayList<BluetoothDevice> removeList = new ArrayList<BluetoothDevice>();

                // First collect devices to be removed.
                for (BluetoothDevice d : _discoveredDevices)
                {
                    if (!_deviceIsInList(d, _currentSweepDiscoveredDevices))
                    {
                        removeList.add(d);
                    }
                }

                // Remove those devices (or they'll modify the _discoveredDevices collection mid-loop which will cause a
                // concurrent modification exception).
                for (BluetoothDevice d : removeList)
                {
                    _removeDevice(d);
                }

                // Add any devices that are in _currentSweepDiscoveredDevices but not in _discoveredDevices.
                for (BluetoothDevice d : _currentSweepDiscoveredDevices)
                {
                    // A device listed twice in this sweep is added only once, because after the
                    // first add it is already in _discoveredDevices.
                    if (!_deviceIsInList(d, _discoveredDevices))
                    {
                        _addDevice(d);
                    }
                }

                // Clean up after ourselves.
                _currentSweepDiscoveredDevices.clear();

                // Clearing the flag before scheduling means broadcasts between sweeps are ignored
                // until the timer fires.
                _isSweeping = false;

                // The task runs on the Timer's own background thread, not on the thread that
                // delivers broadcasts.
                _timer = new Timer();
                _timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        _startSweep();
                    }
                }, MS_BETWEEN_SWEEPS);
            }
        }
    }
}
