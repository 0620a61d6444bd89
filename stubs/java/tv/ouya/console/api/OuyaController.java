/*
 * Stand-in for the OUYA console SDK (a device, not rebuilt here): numbers the controllers for the
 * console's four players, 0 to 3, in the order their devices are first seen.
 */
package tv.ouya.console.api;

import android.content.Context;

import java.util.ArrayList;

public class OuyaController
{
	private static final int MAX_CONTROLLERS = 4;

	private static final ArrayList<Integer> sDeviceIds = new ArrayList<Integer>();

	/**
	 * Nothing to set up: the numbering lives in this class.
	 */
	public static void init(Context context)
	{
	}

	/**
	 * Returns -1 for a device seen after the four players have theirs.
	 */
	public static synchronized int getPlayerNumByDeviceId(int deviceId)
	{
		if (!sDeviceIds.contains(deviceId) && sDeviceIds.size() < MAX_CONTROLLERS)
		{
			sDeviceIds.add(deviceId);
		}
		return sDeviceIds.indexOf(deviceId);
	}
}
