/*
 * Reads this app's version code once through the package manager and keeps it as a decimal string,
 * so version code 12 becomes "12".
 */
package com.altevel.ouyaydkj;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ClientVersion
{
	private static final String LOG_TAG = "ClientVersion";

	/**
	 * Static so that getClientVersion works without the instance; it is null before the first
	 * getInstance call and stays null if the package lookup fails.
	 */
	private static String sClientVersion;
	
    private static ClientVersion mInstance;
    
    private ClientVersion(Context context)
    {
		try 
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    	 sClientVersion = Integer.toString(packageInfo.versionCode);
		} 
	    catch ( PackageManager.NameNotFoundException e ) 
	    {
			Log.d( LOG_TAG, "Error retrieving version code of Application or Invalid Context" );
	    	e.printStackTrace();
		}     
    }
	
    /**
     * Only the first call's context is used; later calls return the same instance and do not read
     * the version again.
     */
    public static ClientVersion getInstance(Context context)
    {
    	if (mInstance == null)
    		mInstance = new ClientVersion(context);
    	
    	return mInstance;
    }
    
    public static String getClientVersion()
    {
        return sClientVersion;
    }
}
