/*
 * Turns controller button presses into per-player key codes for native code, and tracks controller
 * and battery state for the activity. The constructor initializes the controller API, registers
 * the activity as the input device listener (so the activity must implement
 * InputManager.InputDeviceListener) and reads the current battery intent. onKeyDown finds the
 * player for the event's device and sends the mapped code through NativeOnKey. The device
 * callbacks keep mInputDeviceStates in step and show connect or disconnect dialogs. The activity
 * must call onPause, onResume and onDestroy so that the listener is removed and re-added in step
 * with its lifecycle.
 */
package com.altevel.ouyaydkj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.os.BatteryManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import tv.ouya.console.api.OuyaController;

/**
 * Extends BroadcastReceiver so that onReceive can refresh batteryPct from battery-changed
 * broadcasts; this class never registers itself to receive them.
 */
public class Controller extends BroadcastReceiver 
{  
	/**
	 * Title, body and button label for the dialogs shown by onInputDeviceAdded and
	 * onInputDeviceRemoved.
	 */
	public static final String sCONTROLLERCONNECT = "Controller Detected";
	public static final String sCONTROLLERCONNECTMSG = "New controller detected";
	public static final String sCONTROLLERDISCONNECT = "Controller Disconnect";
	public static final String sCONTROLLERDISCONNECTMSG = "Activate and pair controller to continue";
	public static final String sOK = "Ok";
	
    public Controller(MainActivity activity)
    {
    	// Initializes the controller API first, because onKeyDown depends on
    	// OuyaController.getPlayerNumByDeviceId.
    	OuyaController.init(activity);

        mActivity = activity;
            	
        mInputManager = (InputManager)activity.getSystemService(
                    Context.INPUT_SERVICE);

        // Watch for device plug and unplug.
        mInputManager.registerInputDeviceListener(activity, null);
        // Only onInputDeviceAdded adds entries to this map, so controllers already connected when
        // the constructor runs are not tracked.
        mInputDeviceStates = new SparseArray<InputDeviceState>();
        
        // Key handling starts enabled; after setActive(false), onKeyDown reports every key as
        // unhandled.
        bActive = true;
        
        // Check battery
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, registerReceiver returns the last sticky battery-changed intent
        // without subscribing, so battery state is read once here.
        mBatteryStatus = activity.registerReceiver(null, ifilter);
                
        batteryStatus = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Gives the charge as a fraction: level 45 with scale 100 gives 0.45. If both extras are
        // missing they default to -1, and the result is 1.0.
        batteryPct = (float)level / (float)scale;
    }

    /**
     * Stops device callbacks and drops every tracked device state; only onResume registers the
     * listener again.
     */
    public void onDestroy()
    {
        mInputManager.unregisterInputDeviceListener(mActivity);
        mInputDeviceStates.clear();
    }
    
    /**
     * Re-registers the listener that onPause removed; mInputDeviceStates is not rebuilt here.
     */
    public void onResume()
    {
    	mInputManager.registerInputDeviceListener(mActivity, null);        
    }
    
    public void onPause()
    {
        mInputManager.unregisterInputDeviceListener(mActivity);            
    }
    
    /**
     * flag must not be null, because onKeyDown unboxes it.
     */
    public void setActive(Boolean flag)
    {
    	bActive = flag;
    }
    
    /**
     * Builds a new state from the device that InputManager currently reports for this id; it is
     * not cached here, so callers must store it.
     */
    private InputDeviceState getInputDeviceState(int deviceId)
    {
        InputDevice device = mInputManager.getInputDevice(deviceId);
        return new InputDeviceState(device);
    }
    
    /**
     * Returns true only when a mapped button was sent to native code; when inactive, or for any
     * other key, it returns false so the event can be handled elsewhere.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	if(bActive)
    	{
	    	int playerNum = OuyaController.getPlayerNumByDeviceId(event.getDeviceId());
	    	// Every KEYMAP table has four entries, so a player number outside 0..3 would index
	    	// past its end.
	    	if(playerNum < 0 || playerNum > 3)
	    	{
	    		// Unknown devices are mapped to the first player.
	    		playerNum = 0;
	    	}
	    	
    		// Example: the second player (index 1) pressing Y sends 'Q' from KEYMAP_ANS_1; the
    		// d-pad tables are looked up the same way.
    		switch (keyCode)
	    	{
	    		case KeyEvent.KEYCODE_MENU:
	    		{
	    			System.out.println("BUTTON_MENU PRESSED!");
	    			NativeOnKey(true, KEYMAP_START[playerNum]);
	    			return true; 
	    		}
	    		case KeyEvent.KEYCODE_BUTTON_A:
	    		{
	    			// A sends three presses: the fixed code 13 for every player, then that
	    			// player's KEYMAP_ANS_4 and KEYMAP_SCREW_PICK codes.
	    			NativeOnKey(true, 13);
	    			NativeOnKey(true, (KEYMAP_ANS_4[playerNum]));
	    			NativeOnKey(true, (KEYMAP_SCREW_PICK[playerNum]));
	    			return true; 
	    		}
	    		case KeyEvent.KEYCODE_BUTTON_B:
	    		{
	    			NativeOnKey(true, KEYMAP_ANS_3[playerNum]);
	    			return true; 
		    	}
	    		case KeyEvent.KEYCODE_BUTTON_X:
	    		{
	    			NativeOnKey(true, KEYMAP_ANS_2[playerNum]);
	    			return true; 
		    	}
	    		case KeyEvent.KEYCODE_BUTTON_Y:
	    		{
	    			NativeOnKey(true, KEYMAP_ANS_1[playerNum]);
	    			return true; 
		    	}
	            case KeyEvent.KEYCODE_DPAD_DOWN:
	            {
	                NativeOnKey(true, (KEYMAP_DOWN[playerNum]));
	            	return true;
	            }
	            case KeyEvent.KEYCODE_DPAD_RIGHT:
	            {
	    			NativeOnKey(true, (KEYMAP_RIGHT[playerNum]));
	            	return true;
	            }
	            case KeyEvent.KEYCODE_DPAD_UP:
	            {
	    			NativeOnKey(true, (KEYMAP_UP[playerNum]));
	            	return true;
	            }
	            case KeyEvent.KEYCODE_DPAD_LEFT:
	            {
	    			NativeOnKey(true, (KEYMAP_LEFT[playerNum]));
	            	return true;
	            }
	            // L1, L2 and R2 all send KEYMAP_SCREW; only R1 sends KEYMAP_SCREW2.
	            case KeyEvent.KEYCODE_BUTTON_L1:
	            {
	    			NativeOnKey(true, (KEYMAP_SCREW[playerNum]));
	            	return true;
	            }
	            case KeyEvent.KEYCODE_BUTTON_R1:
	            {
	    			NativeOnKey(true, (KEYMAP_SCREW2[playerNum]));
	            	return true;
	            }
	            case KeyEvent.KEYCODE_BUTTON_L2:
	            {
	    			NativeOnKey(true, (KEYMAP_SCREW[playerNum]));
	            	return true;
	            }
	            case KeyEvent.KEYCODE_BUTTON_R2:
	            {
	    			NativeOnKey(true, (KEYMAP_SCREW[playerNum]));
	            	return true;
	            }
	    	}
	    	return false;
    	}
    	return false;
    }
    
    /**
     * Releases are never passed to NativeOnKey; every key-up returns false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	return false;
    }
    
    /**
     * Stores the new device's state and shows the connect dialog for every added input device, not
     * only game controllers.
     */
    public void onInputDeviceAdded(int deviceId) 
    {
        InputDeviceState state = getInputDeviceState(deviceId);
        mInputDeviceStates.append(deviceId, state);
		MessageBoxManager.getInstance(mActivity).MessageBox_Button(sCONTROLLERCONNECT, sCONTROLLERCONNECTMSG, sOK);    	 
        Log.i(TAG, "Device added: " + state.mDevice);
    }
    
    /**
     * Only devices that are already tracked are refreshed; the old state is replaced by one built
     * from the device's current motion ranges.
     */
    public void onInputDeviceChanged(int deviceId) 
    {
        InputDeviceState state = mInputDeviceStates.get(deviceId);
        if (state != null) {
            mInputDeviceStates.remove(deviceId);
            state = getInputDeviceState(deviceId);
            mInputDeviceStates.append(deviceId, state);
            
            if (state != null)
            	Log.i(TAG, "Device changed: " + state.mDevice);
        }
    }
    
    /**
     * Untracked ids, such as devices connected before this object was built, are ignored and show
     * no dialog.
     */
    public void onInputDeviceRemoved(int deviceId) 
    {
        InputDeviceState state = mInputDeviceStates.get(deviceId);
        if (state != null) 
        {
            Log.i(TAG, "Device removed: " + state.mDevice);
            mInputDeviceStates.remove(deviceId);
            
    		MessageBoxManager.getInstance(mActivity).MessageBox_Button(sCONTROLLERDISCONNECT, sCONTROLLERDISCONNECTMSG, sOK);    	
        }
    }
    
    /**
     * Recomputes batteryPct the same way the constructor does; only level and scale feed the
     * stored result.
     */
    @Override
	public void onReceive(Context context, Intent intent) 
    {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        batteryPct = (float)level / (float)scale;
	}  
    
    /** Local data **/    
    private static class InputDeviceState 
    {        
        /**
         * Counts joystick-class motion ranges in a first pass to size the arrays, then fills mAxes
         * in a second pass over the ranges in the same order.
         */
        public InputDeviceState(InputDevice device) 
        {
            mDevice = device;

            // The count starts at 1, so the arrays are one slot longer than the number of joystick
            // ranges: a device with four such ranges gets five slots, and the last mAxes entry
            // keeps its default 0.
            int numAxes = 1;
            for (InputDevice.MotionRange range : device.getMotionRanges()) 
            {
                // A range counts when its source bits include the joystick class.
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) 
                {
                    numAxes += 1;
                }
            }
            
            mAxes = new int[numAxes];
            mAxisValues = new float[numAxes];
            int i = 0;
            
            for (InputDevice.MotionRange range : device.getMotionRanges()) 
            {
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) 
                {
                    mAxes[i++] = range.getAxis();
                }
            }
            
            // Key states start empty; a key gets an entry only on its first press.
            mKeys = new SparseIntArray();
        }
        
        public InputDevice getDevice() 
        {
            return mDevice;
        }
        
        public int getAxisCount() 
        {
            return mAxes.length;
        }
        
        public int getAxis(int index) 
        {
            return mAxes[index];
        }
        
        public float getAxisValue(int index) 
        {
            return mAxisValues[index];
        }
        
        public int getKeyCount() 
        {
            return mKeys.size();
        }
        
        public int getKeyCode(int index) 
        {
            return mKeys.keyAt(index);
        }
        
        /**
         * index is a position in mKeys, from 0 to getKeyCount() - 1, not a key code; pair it with
         * getKeyCode.
         */
        public boolean isKeyPressed(int index) 
        {
            return mKeys.valueAt(index) != 0;
        }
        
        public boolean onKeyDown(KeyEvent event) 
        {
            final int keyCode = event.getKeyCode();
            if (isGameKey(keyCode)) 
            {
                // Auto-repeat events are still reported as handled, but they neither update the
                // state nor log again.
                if (event.getRepeatCount() == 0) 
                {
                    final String symbolicName = KeyEvent.keyCodeToString(keyCode);
                    mKeys.put(keyCode, 1);
                    Log.i(TAG, mDevice.getName() + " - Key Down: " + symbolicName);
                }
                return true;
            }
            
            return false;
        }
        
        public boolean onKeyUp(KeyEvent event) 
        {
            final int keyCode = event.getKeyCode();
            if (isGameKey(keyCode)) 
            {
                int index = mKeys.indexOfKey(keyCode);
                // A release of a key never seen pressed adds nothing; known keys are set to 0
                // instead of removed, so getKeyCount counts every key pressed since creation.
                if (index >= 0) 
                {
                    final String symbolicName = KeyEvent.keyCodeToString(keyCode);
                    mKeys.put(keyCode, 0);
                    Log.i(TAG, mDevice.getName() + " - Key Up: " + symbolicName);
                }
                return true;
            }
            
            return false;
        }
        
        /**
         * Stores each tracked axis's current value in mAxisValues at the same index as in mAxes,
         * and logs the batched historical samples oldest first, followed by the current value;
         * always returns true.
         */
        public boolean onJoystickMotion(MotionEvent event) 
        {
            StringBuilder message = new StringBuilder();
            message.append(mDevice.getName()).append(" - Joystick Motion:\n");

            final int historySize = event.getHistorySize();            
            for (int i = 0; i < mAxes.length; i++) 
            {
                final int axis = mAxes[i];
                final float value = event.getAxisValue(axis);
                mAxisValues[i] = value;

                message.append("  ").append(MotionEvent.axisToString(axis)).append(": ");
                
                for (int j = 0; j < historySize; j++) 
                {
                    message.append(event.getHistoricalAxisValue(axis, j));
                    message.append(", ");
                }
                
                message.append(value);
                message.append("\n");
            }

            Log.i(Controller.TAG, message.toString());
            return true;
        }
        
        /**
         * The d-pad directions, d-pad center and space count as game keys, along with anything
         * KeyEvent.isGamepadButton accepts.
         */
        private static boolean isGameKey(int keyCode) 
        {
            switch (keyCode) 
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SPACE:
                    return true;
                    
                default:
                    return KeyEvent.isGamepadButton(keyCode);
            }
        }
        
        private final int[] mAxes;
        private final float[] mAxisValues;
        /**
         * Maps a key code to 1 while the key is pressed and to 0 after it is released.
         */
        private final SparseIntArray mKeys;
        private final InputDevice mDevice;
    }
    
    private static native void NativeOnTouch(int mode, int id, float x, float y);
    
    /**
     * Implemented in a native library; press is true for a key-down, and key is a code from the
     * KEYMAP tables or the fixed 13.
     */
    private static native void NativeOnKey(boolean press, int key);
    
    private MainActivity mActivity;    
	private Boolean bActive;
	
	//KEYMAP
    static final int[] KEYMAP_ANS_1 = {'1', 'Q', 'A', 'Z'}; // 1
    /**
     * Like KEYMAP_ANS_1 above, each table holds one code per player index 0..3, and char literals
     * are sent as their int values.
     */
    static final int[] KEYMAP_ANS_2 = {'2', 'W', 'S', 'X'}; // 2
    static final int[] KEYMAP_ANS_3 = {'3', 'E', 'D', 'C'}; // 3
    static final int[] KEYMAP_ANS_4 = {'4', 'R', 'F', 'V'}; // 4
    static final int[] KEYMAP_SCREW = {'5', 'T', 'G', 'B'}; // 5
    static final int[] KEYMAP_SCREW2 = {'6', 'Y', 'H', 'N'}; // 6
    static final int[] KEYMAP_SCREW_PICK = {'7', 'U', 'J', 'M'}; // 7
    /**
     * The direction tables use the same player indexing, and their plain integer entries are sent
     * unchanged.
     */
    static final int[] KEYMAP_LEFT = {37, 103, 104, 105};
    static final int[] KEYMAP_RIGHT = {39, 100, 101, 102};
    static final int[] KEYMAP_UP = {38, 97, 98, 99}; 
    static final int[] KEYMAP_DOWN = {40, 96, 110, 107};
    static final int[] KEYMAP_START = {'9', 'O', 'L', '.'};
    
    // Battery
    private Intent mBatteryStatus;
    /**
     * Status from the constructor's battery read; onReceive does not update it.
     */
    private int batteryStatus;
    /**
     * Latest charge fraction, written by the constructor and by onReceive.
     */
    private float batteryPct;
    
    // Controllers Input
    private InputManager mInputManager;   
    /**
     * Keyed by input device id.
     */
    private SparseArray<InputDeviceState> mInputDeviceStates;
    
    // Controller Constants
	public static final String TAG = "CONTROLLER";  
}
