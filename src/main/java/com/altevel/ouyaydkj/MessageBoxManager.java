/*
 * Shows AlertDialogs on the UI thread for the rest of the app. The button variants hold a fair
 * one-permit semaphore while they test and set _isDialogOpen, so while one such dialog is open,
 * later requests are dropped. The flag is cleared by the single-button click handler, or by
 * CustomAlertDialog's onStop through _onstop. MessageBox_Button posts through mContext, set by
 * getInstance or the constructor, while the MessageBox methods use MainApplication's context.
 */
package com.altevel.ouyaydkj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.concurrent.Semaphore;

public class MessageBoxManager
{
	private static final String LOG_TAG = "MessageBox";

	private static Context mContext = null;
	
	private static MessageBoxManager mInstance = null;
	
	/**
	 * One permit, fair ordering: only one thread at a time can test and set _isDialogOpen.
	 */
	static final Semaphore dialogSem = new Semaphore(1, true);
	
	/**
	 * True from show in a button variant until a click in MessageBox_Button_ui or the stop of any
	 * dialog built by MessageBoxImpl.
	 */
	private static boolean _isDialogOpen = false;
	
	public static MessageBoxManager getInstance(Activity parent)
	{
	    // An existing instance keeps being returned, but its context is replaced by the new
	    // parent. The first call creates an instance, and the constructor registers it.
	    if ( mInstance != null )
	    {
	        mContext = parent;
	        return mInstance;
	    }
	    else
	    {
	        return new MessageBoxManager(parent);
	    }
	}

	public MessageBoxManager(Activity parent)
	{
	    if ( mInstance == null)
        {
	        mInstance = this;
        }
	    mContext = parent;
	}

	/**
	 * Clears the context that MessageBox_Button posts through; getInstance or the constructor must
	 * set it again before that method is used.
	 */
	public static void Reset() 
	{ 
	    mContext = null; 
	}
	
	/**
	 * If a dialog is already open, the call does nothing and neither listener is attached.
	 * Otherwise a non-cancelable two-button dialog is shown, and its flag is cleared when the
	 * dialog stops.
	 */
	public static void MessageBox_Buttons(final String title, String body, String button1, String button2, DialogInterface.OnClickListener button1_listener, DialogInterface.OnClickListener button2_listener)
	{
		dialogSem.acquireUninterruptibly();
		try
		{
			if(_isDialogOpen == false)
			{
				AlertDialog dialog = MessageBoxManager.MessageBoxImpl(title, body);
				dialog.setButton(button1, button1_listener);
				dialog.setButton2(button2, button2_listener);
				// With both cancel paths off, the dialog closes only through one of its buttons.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				_isDialogOpen = true;
			}
		}
		finally
		{
			// Released even when the dialog cannot be shown, so later message boxes do not wait.
			dialogSem.release();
		}
	}
	

	public static void MessageBox_Button_handler(String title, String body, String button, DialogInterface.OnClickListener click_listener)
	{
		dialogSem.acquireUninterruptibly();
		try
		{
			if(_isDialogOpen == false)
			{
				AlertDialog dialog = MessageBoxManager.MessageBoxImpl(title, body);
				dialog.setButton(button, click_listener);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				_isDialogOpen = true;
			}
		}
		finally
		{
			dialogSem.release();
		}
	}
	
	public static void MessageBox_Button_ui(final String title, final String message, String button)
	{
		// The click listener clears the flag, so the next button dialog can open.
		MessageBox_Button_handler(title, message, button, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				Log.i(LOG_TAG, "MessageBox_Button - OnClick ([" + title + "] " + message + ")");
				_isDialogOpen = false;
			}
		   }
		);

	}
	
	public static void MessageBox_Button(final String title, final String message, final String button)
	{
		// Uses mContext from getInstance or the constructor rather than MainApplication's context,
		// so it must be an Activity.
		Activity activity = (Activity)mContext;
		Runnable messageBoxRun = new Runnable()
		{
			@Override
			public void run()
			{
					MessageBoxManager.MessageBox_Button_ui(title, message, button);
			}
		};
		activity.runOnUiThread(messageBoxRun);
	}

	static AlertDialog MessageBoxImpl(String title, String message)
	{
		Context context = MainApplication.getInstance().getContext();
		// Every dialog built here clears _isDialogOpen when it stops, including those from the
		// MessageBox methods, which never set the flag.
		final AlertDialog dialog = new CustomAlertDialog(context, _onstop);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * Skips the semaphore and the flag, so these dialogs can open on top of a button dialog; with
	 * okButton false, no button is added.
	 */
	public static void MessageBox(final String title, final String message, final boolean okButton)
	{
		
		Activity activity = (Activity)MainApplication.getInstance().getContext();
		Runnable messageBoxRun = new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog dialog = MessageBoxManager.MessageBoxImpl(title, message);
				if ( okButton )
				{
				    dialog.setButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which)
					{
						//Do nothing here when OK is clicked
					}
				    });
				}
				dialog.show();
			}
		};
		activity.runOnUiThread(messageBoxRun);
	}
	
	public void MessageBox(final String title, final String message, final String button, final Boolean finish)
	{
		final Activity activity = (Activity)MainApplication.getInstance().getContext();
		Runnable messageBoxRun = new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog dialog = MessageBoxManager.MessageBoxImpl(title, message);
				if ( null != button )
				{
				    dialog.setButton( button, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which)
					{
						// When finish is true, pressing the button closes the current activity.
						if(finish)
						{
							activity.finish();
						}
					}
				    });
				}
				dialog.show();
				
			}
		};
		activity.runOnUiThread(messageBoxRun);
	}
	
	public void MessageBox(final String title, final String message, final String button)
	{
		MessageBox( title, message, button, false);
	}

	protected interface OnStopCallback 
	{
		void onStopCall();
	}
	
	/**
	 * An AlertDialog that runs the given callback in onStop before the framework's own onStop.
	 */
	private static class CustomAlertDialog extends AlertDialog 
	{
		protected OnStopCallback _callback;

		public CustomAlertDialog(Context context, OnStopCallback callback) 
		{
			super(context);
			_callback = callback;
		}
		
		@Override
		protected void onStop() 
		{
			if( _callback != null ) 
			{
				_callback.onStopCall();
			}
			
			super.onStop();
		}
	}
	
	/**
	 * The shared callback passed to every CustomAlertDialog; it reopens the way for the next
	 * button dialog.
	 */
	private static OnStopCallback _onstop = new OnStopCallback() {
        @Override
        public void onStopCall(){
        	_isDialogOpen = false;
        }
	};
	
}
