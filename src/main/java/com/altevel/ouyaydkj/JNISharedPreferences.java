/*
 * Forwards native calls that set, read and remove string preferences to the shared
 * JNISharedPreferencesManager instance.
 */
package com.altevel.ouyaydkj;

public class JNISharedPreferences {
	public void setPreference(String key, String pref) {
		JNISharedPreferencesManager.getInstance().setPreference(key, pref);
	}
	
	public String getPreference(String key) {
		return JNISharedPreferencesManager.getInstance().getPreference(key);
	}
	
	public void removePreference(String key) {
		JNISharedPreferencesManager.getInstance().removePreference(key);
	}
}
