/*
 * Stores string values in a private preferences file named YDKJPrefs. init builds the single
 * instance that getInstance returns, and getInstance gives null before init. Set and remove write
 * with apply.
 */
package com.altevel.ouyaydkj;

import android.app.Activity;
import android.content.SharedPreferences;

public class JNISharedPreferencesManager {
	private static JNISharedPreferencesManager _instance;
	
	private SharedPreferences _prefs;
	
	public static JNISharedPreferencesManager getInstance() {
		return _instance;
	}
	
	public static void init(Activity a) {
		_instance = new JNISharedPreferencesManager(a);
	}
	
	public JNISharedPreferencesManager(Activity a) {
		_prefs = a.getSharedPreferences("YDKJPrefs", Activity.MODE_PRIVATE);
	}
	
	public void setPreference(String key, String pref) {
		System.out.println("setPreference -> " + key + "/" + pref);
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString(key, pref);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// getPreference right after sees the new value.
		editor.apply();
	}
	
	public String getPreference(String key) {
		System.out.println("getPreference -> " + key + " - " + _prefs.getString(key, ""));
		// A missing key gives an empty string, so a caller can't tell an absent key from one
		// stored as empty.
		return _prefs.getString(key, "");
	}
	
	public void removePreference(String key) {
		System.out.println("removePreference -> " + key);
		SharedPreferences.Editor editor = _prefs.edit();
		editor.remove(key);
		editor.apply();
	}
}
