/*
 * Sends Google Analytics screen views, events and e-commerce transactions, and on each new manager
 * it sends an install event and day-one or day-seven retention events. getInstance builds the
 * manager once; the constructor sets up the tracker and then calls TrackInstall. The tracker, the
 * instance and the current transaction are static and shared by all callers. A transaction is
 * built by AddTransaction, filled by AddItem and sent by TrackTransactions, and it stays stored
 * until ClearTransactions or the next AddTransaction. StopSession closes the tracker, and every
 * tracking method needs it open.
 */
package com.altevel.ouyaydkj;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

import java.util.Calendar;

public class JNIGoogleAnalyticsManager {
	private static final String LOG_TAG = "JNIGoogleAnalyticsManager"; 
	
	/*** Install Tracking ***/
	private static final String YDKJ_INSTALLED_KEY = "YDKJAppInstalled";
	/**
	 * Preference key holding the first-start time, in whole seconds since the epoch.
	 */
	private static final String YDKJ_INSTALLED_TIME_IN_SECS = "YDKJInstallTimeStamp";
	/**
	 * Each retention key only needs to exist, because the checks use contains() and never read the
	 * stored boolean.
	 */
	private static final String YDKJ_DAY_ONE_KEY = "YDKJDayOneRetain";
	private static final String YDKJ_DAY_SEVEN_KEY = "YDKJDaySevenRetain";
	
	/**
	 * Null before the first construction and after StopSession, so tracking calls in those windows
	 * fail on the null tracker.
	 */
	private static Tracker mGaTracker = null;
	private static GoogleAnalytics mGaInstance = null;
	private static JNIGoogleAnalyticsManager mInstance = null;
	
	private static String sStore = null;
	
	/**
	 * The constructor stores itself in mInstance, so after the first call this returns the same
	 * object until StopSession clears it.
	 */
	public static JNIGoogleAnalyticsManager getInstance(Activity a) {
		return (mInstance != null) ? mInstance : new JNIGoogleAnalyticsManager(a);
	}
	
	private JNIGoogleAnalyticsManager(Activity a) {
		if (mInstance == null) {
			mInstance = this;
			
			EasyTracker.getInstance().activityStart(a);
			mGaInstance = GoogleAnalytics.getInstance(a);
			mGaInstance.setDebug(a.getResources().getBoolean(R.bool.ga_debug));
			mGaTracker = mGaInstance.getTracker(a.getResources().getString(R.string.ga_trackingId));
			// Added to each transaction's affiliation in AddTransaction, so revenue can be split
			// by store.
			sStore = a.getResources().getString(R.string.purchase_manager);
			
			
			// Queued hits go out every 30 seconds; DispatchSynchronous changes this period later.
			GAServiceManager.getInstance().setDispatchPeriod(30);
			
			// Runs on every construction, so the install and retention checks happen on every
			// app start.
			TrackInstall(a);
		}
	}
	
	/**
	 * Leaves mGaTracker null and forgets the instance, so the next start builds the manager afresh.
	 */
	public void StopSession(Activity a) {
		EasyTracker.getInstance().activityStop(a);
		
		mGaTracker.close();
		mGaTracker = null;
		mInstance = null;
	}
	
	private int ConvertSecondsToDays(int seconds) {
		// Integer division rounds down, so 172799 seconds gives 1 day and 172800 gives 2.
		return (seconds / 86400);
	}
	
	/**
	 * Only sets the dispatch period in seconds; nothing is sent at once.
	 */
	public void DispatchSynchronous(int numSecs) {
		GAServiceManager.getInstance().setDispatchPeriod(numSecs);
	}
	
	public void SetSampleRate(int rate) {
		mGaTracker.setSampleRate(rate);
	}
	
	public void TrackEvent(String category, String action, String label, long value) {
		mGaTracker.sendEvent(category, action, label, value);
	}
	
	public void TrackPageView(String pageName) {
		mGaTracker.sendView(pageName);
	}
	
	/*** Transaction Tracking ***/
	// Store active transaction for client dispatch
	private static Transaction mTransaction = null;
	
	public void TrackTransactions() {
		// Ensure that we have an active transaction
		if (mTransaction == null) {
			Log.e(LOG_TAG, "TrackTransactions() with no transactions to track");
			return;
		}
		
		// The transaction stays stored after sending, so calling again sends it again.
		mGaTracker.sendTransaction(mTransaction);
	}
	
	public void ClearTransactions() {
		mTransaction = null;
	}
	
	public void AddItem(String transId, String sku, double price, long quantity, String name, String category) {
		// Ensure that we have an active transaction
		if (mTransaction == null) {
			Log.e(LOG_TAG, "Can't add items to null transaction");
			return;
		}
		
		// Add item
		mTransaction.addItem(new Transaction.Item.Builder(sku, name, (long)(price * 1000000.0d), quantity)
							.setProductCategory(category).build());
	}
	
	/**
	 * Replaces any stored transaction, so items added before this call are dropped.
	 */
	public void AddTransaction(String id, double revenue, String affiliation, double tax, double shipping) {
		// Create and store new transaction
		mTransaction = new Transaction.Builder(id, (long)(revenue * 1000000.0d))
							.setAffiliation(affiliation + "_" + sStore)
							.setTotalTaxInMicros((long)(tax * 1000000.0d))
							.setShippingCostInMicros((long)(shipping * 1000000.0d)).build();
	}
	
	// Custom variables are not supported; only logs an error
	public void SetCustomVariableAtIndex(int index, String name, String value, int scope) {
		Log.e(LOG_TAG, "Update setCustomVar to GA 2.0");
	}
	
	/*** Install Tracking ***/
	public void TrackInstall(Activity a) {
		// Track install (sent on every start)
		mGaTracker.sendEvent("App", "Install", "none", -1l);
		
		// Check for retention trackings (day 1/day 7)
		SharedPreferences sharedPrefs = a.getSharedPreferences(YDKJ_INSTALLED_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editPrefs = sharedPrefs.edit();
		
		// Check if install time exists
		int secsTimestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
	        if (!sharedPrefs.contains(YDKJ_INSTALLED_TIME_IN_SECS))
        	    editPrefs.putInt(YDKJ_INSTALLED_TIME_IN_SECS, secsTimestamp);
	        else {
        	    int installedTime = sharedPrefs.getInt(YDKJ_INSTALLED_TIME_IN_SECS, 0);
	            int sinceInstall = secsTimestamp - installedTime;
        	    int days = ConvertSecondsToDays(sinceInstall);
	            // Because of the else, at most one retention event goes out per start: a first
	            // return on day 8 sends Day 1, and Day 7 goes out on a later start.
	            if ((days >= 1) && (!sharedPrefs.contains(YDKJ_DAY_ONE_KEY))) {
        	        editPrefs.putBoolean(YDKJ_DAY_ONE_KEY, true);
	                mGaTracker.sendEvent("App", "Retain", "Day 1", -1l);
        	    }
	            else if ((days >= 7) && (!sharedPrefs.contains(YDKJ_DAY_SEVEN_KEY))) {
        	        editPrefs.putBoolean(YDKJ_DAY_SEVEN_KEY, true);
                	mGaTracker.sendEvent("App", "Retain", "Day 7", -1l);
            	    }
        }
        // commit writes to disk synchronously on the calling thread, storing the first-start time
        // or a retention key.
        editPrefs.commit();
	}
}
