/*
 * Holds a process-wide instance, a context stored by setContext, and the OpenUDID value. The
 * constructor registers itself as the instance, so the one Android creates is what getInstance
 * returns. getContext and JvGGetApplicationContext return whatever setContext last stored, so
 * setContext must run before other classes cast that context to an activity.
 */
package com.altevel.ouyaydkj;

import android.app.Application;
import android.content.Context;

import org.OpenUDID.OpenUDID_manager;

public class MainApplication extends Application {

	private static MainApplication mInstance;
	
	public boolean isResuming = false;
	
	private  Context mContext;

    private static final String LOG_TAG = "MainApplication";
	
	private String mOpenUDID;
	
	// =======================================================
	//                   inherited methods
	// =======================================================
	public MainApplication() {
		mInstance = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	// =======================================================
	//                   custom methods
	// =======================================================
    public boolean aquireUDID()
    {
        // Syncs OpenUDID with the stored context; mOpenUDID is set only when the manager reports
        // it is initialized, and getUDID returns null until then.
        OpenUDID_manager.sync(mContext);
        boolean isAquired = OpenUDID_manager.isInitialized();
        if (isAquired == true)
        {
            mOpenUDID = OpenUDID_manager.getOpenUDID();
        }
        return isAquired;
    }
	
	// =======================================================
	//                         getters
	// =======================================================
    public void setContext(Context context)
    {
    	mContext = context;
    }
    
    public final String getUDID()
    {
        return mOpenUDID;
    }
	
	public Context JvGGetApplicationContext() {
		return mContext;
	}
	
    public synchronized Context getContext() {
    	return mContext;
    }
	
    public static MainApplication getInstance() {
    	if ( mInstance == null )
    	{
    		synchronized (MainApplication.class) {
	    		if ( mInstance == null )
	    		{
		    		// If no instance exists yet, the constructor call itself assigns mInstance;
		    		// that instance has no context until setContext is called.
		    		new MainApplication();
	    		}
    		}
    	}
        return mInstance;
    }
}
