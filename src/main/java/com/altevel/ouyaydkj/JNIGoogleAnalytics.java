/*
 * Thin forwarding layer: each method gets the JNIGoogleAnalyticsManager instance by calling
 * getInstance with a null context and passes its arguments through unchanged, so the class holds
 * no state of its own. Page views, events, sample rate, dispatching, transactions, items and
 * custom variables all reach the manager this way. Whatever getInstance does with a null context
 * decides which manager receives them.
 */
package com.altevel.ouyaydkj;

public class JNIGoogleAnalytics
{
	public static final String LOG_TAG = "JNIGoogleAnalytics";
	
	public void DispatchSynchronous(int DispatchSynchronousParams)
	{
		JNIGoogleAnalyticsManager.getInstance(null).DispatchSynchronous(DispatchSynchronousParams);
	}
	
	public void SetSampleRate(int SetSampleRateParams)
	{
		JNIGoogleAnalyticsManager.getInstance(null).SetSampleRate(SetSampleRateParams);
	}
	
	public void TrackEvent(String Category, String Action, String Label, long Value)
	{
		JNIGoogleAnalyticsManager.getInstance(null).TrackEvent(Category, Action, Label, Value);
	}
	
	public void TrackPageView(String PageName)
	{
		JNIGoogleAnalyticsManager.getInstance(null).TrackPageView(PageName);
	}
	
	public void TrackTransactions()
	{
		JNIGoogleAnalyticsManager.getInstance(null).TrackTransactions();
	}
	
	public void ClearTransactions()
	{
		JNIGoogleAnalyticsManager.getInstance(null).ClearTransactions();
	}
	
	public void AddItem(String OrderID, String SKU, double price, long quantity, String ProductName, String SKUCategory)
	{
		JNIGoogleAnalyticsManager.getInstance(null).AddItem(OrderID, SKU, price, quantity, ProductName, SKUCategory);
	}
	
	public void AddTransaction(String OrderID, double TotalPrice, String Affiliation, double TotalTax, double ShippingCost)
	{
		JNIGoogleAnalyticsManager.getInstance(null).AddTransaction(OrderID, TotalPrice, Affiliation, TotalTax, ShippingCost);
	}
	
	/**
	 * index, key, value and scope go to the manager as received, with no range check here.
	 */
	public void SetCustomVariableAtIndex(int index, String key, String value, int scope)
	{
		JNIGoogleAnalyticsManager.getInstance(null).SetCustomVariableAtIndex(index, key, value, scope);
	}
}
