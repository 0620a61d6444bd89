/*
 * Checks the dialogs the engine opens. Message boxes show one at a time, a box can finish the
 * activity, and the text-input dialog sets its keyboard type, masking and length limit, then sends
 * the typed text or a cancel to the engine.
 */
package com.altevel.ouyaydkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends AppTest
{
	private static AlertDialog shown(String title)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		fromEngine(() -> {});
	}

	@Test
	public void messageBoxesShowOneAtATime()
	{
		fromEngine(() -> MessageBoxManager.MessageBox_Button("First", "One", "Ok"));
		// Second is asked for while First is still open, yet only one dialog counts as shown.
		fromEngine(() -> MessageBoxManager.MessageBox_Button("Second", "Two", "Ok"));
		AlertDialog first = shown("First");
		assertEquals("One", shadowOf(first).getMessage());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		click(first, DialogInterface.BUTTON_POSITIVE);
		fromEngine(() -> MessageBoxManager.MessageBox_Button("Third", "Three", "Ok"));
		click(shown("Third"), DialogInterface.BUTTON_POSITIVE);
		// After a reset, the activity given next is the one that shows them.
		MessageBoxManager.Reset();
		fromEngine(() -> MessageBoxManager.getInstance(activity).MessageBox_Button("Fourth", "Four", "Ok"));
		click(shown("Fourth"), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aMessageBoxCanEndTheGame()
	{
		// The last argument, true, makes the positive button end the game, so the activity is
		// finishing afterwards.
		fromEngine(() -> MessageBoxManager.getInstance(activity).MessageBox("Error", "Lost", "Quit", true));
		click(shown("Error"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	private static EditText askForText(String initialText, boolean hidden, String keyboardType, int maxLength)
	{
		// The arguments are the initial text, the title, the message, the masking flag, the
		// keyboard type and the maximum length. The dialog's view is the EditText that is
		// returned.
		fromEngine(() -> new JNIInput().getKeyboardInput(initialText, "Name", "Who plays?", hidden, keyboardType, maxLength));
		AlertDialog dialog = shown("Name");
		assertEquals("Who plays?", shadowOf(dialog).getMessage());
		return (EditText) shadowOf(dialog).getView();
	}

	@Test
	public void typedTextGoesToTheEngine()
	{
		// "email" gives the text class with the email-address variation. A maximum length of 0
		// keeps "Bob" whole.
		EditText input = askForText("Bob", false, "email", 0);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, input.getInputType());
		assertEquals("Bob", input.getText().toString());
		input.setText("Bobby");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// A positive click sends true and the edited text.
		assertTrue(printed().contains("engine: NativeOnKeyboardInput true Bobby\n"));
	}

	@Test
	public void hiddenInputIsMaskedLimitedAndCanBeCancelled()
	{
		// An unknown keyboard type falls back to the plain text class. A length of 3 cuts "Robert"
		// to "Rob", and hidden input gets password masking.
		EditText input = askForText("Robert", true, "no such keyboard", 3);
		assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
		assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("Rob", input.getText().toString());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// A cancel sends false with empty text.
		assertTrue(printed().contains("engine: NativeOnKeyboardInput false \n"));
	}
}
