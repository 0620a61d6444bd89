/*
 * Checks how game-pad key presses become engine key calls for each player, how plugging a pad in
 * and out raises dialogs, and how a battery broadcast updates the controller's battery fraction.
 */
package com.altevel.ouyaydkj;

import static com.altevel.jvgcontroller.Events.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.BatteryManager;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ControllerTest extends AppTest
{
	private boolean press(int deviceId, int keyCode)
	{
		// The seventh KeyEvent argument is the device id, which is what tells one pad from
		// another; the result is whether the activity took the key.
		return activity.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, deviceId, 0));
	}

	@Test
	public void eachPadsButtonsReachTheEngineAsItsPlayersKeys()
	{
		// Two pads, ids 11 and 12, each press the same button.
		assertTrue(press(11, KeyEvent.KEYCODE_BUTTON_A));
		assertTrue(press(12, KeyEvent.KEYCODE_BUTTON_A));
		String engine = printed();
		// Each press should give three engine key calls. The first is the same for both pads; the
		// second and third differ by pad.
		assertTrue(engine.contains("NativeOnKey true 13\nengine: NativeOnKey true 52\nengine: NativeOnKey true 55\n"));
		assertTrue(engine.contains("NativeOnKey true 13\nengine: NativeOnKey true 82\nengine: NativeOnKey true 85\n"));
	}

	@Test
	public void aPadTheConsoleDoesNotNumberPlaysAsPlayerOne()
	{
		// Five pads are one more than the four the OuyaController stub numbers, so the fifth pad,
		// id 25, gets -1.
		for (int deviceId = 21; deviceId <= 25; deviceId++)
		{
			press(deviceId, KeyEvent.KEYCODE_BUTTON_Y);
		}
		// endsWith looks only at the last engine call, which comes from the fifth pad's press.
		assertTrue(printed().endsWith("engine: NativeOnKey true 49\n"));
	}

	@Test
	public void anInactiveControllerLeavesKeysToAndroid()
	{
		Controller controller = new Controller(activity);
		controller.setActive(false);
		// Once the controller is set inactive, onKeyDown returns false and no engine key call is
		// printed.
		assertFalse(controller.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertFalse(printed().contains("NativeOnKey"));
	}

	@Test
	public void padsPluggedInAndOutAreAnnounced()
	{
		// Registering the pad with the shadow InputManager lets a lookup of id 31 find it when the
		// activity handles the added event.
		InputDevice pad = new InputDevice.Builder().setId(31).setName("pad").build();
		shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
		activity.onInputDeviceAdded(31);
		closeLatestDialog("Controller Detected");
		activity.onInputDeviceChanged(31);
		activity.onInputDeviceRemoved(31);
		closeLatestDialog("Controller Disconnect");
	}

	private void closeLatestDialog(String title)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		printed();
	}

	@Test
	public void theBatteryFractionFollowsEachBroadcast() throws ReflectiveOperationException
	{
		Object controller = field(activity, "mController");
		// The fraction starts at 0.45 before any broadcast. A level of 30 on a scale of 60 then
		// gives 30 / 60 = 0.5.
		assertEquals(0.45f, field(controller, "batteryPct"));
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
		printed();
		assertEquals(0.5f, field(controller, "batteryPct"));
	}
}
