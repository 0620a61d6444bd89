/*
 * Stand-in for the OpenUDID library (outside code no registry serves): a random device id, made
 * once and kept in the app's shared preferences, so it stays the same across starts.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager
{
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String sOpenUDID;

	public static void sync(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sOpenUDID = prefs.getString(PREF_KEY, null);
		if (sOpenUDID == null)
		{
			sOpenUDID = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_KEY, sOpenUDID).commit();
		}
	}

	public static boolean isInitialized()
	{
		return sOpenUDID != null;
	}

	public static String getOpenUDID()
	{
		return sOpenUDID;
	}
}
