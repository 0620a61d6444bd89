/*
 * Shows a text-entry dialog on the UI thread and reports the player's answer to native code
 * through NativeOnKeyboardInput. init must run first, because it sets the shared instance that
 * getInstance returns; before that getInstance gives null. getKeyboardInput may be called from any
 * thread, since it posts all its view work with runOnUiThread. The keyboard name picks the input
 * type, hidden masks the text, and a positive maxLength caps the length. Each shown dialog ends in
 * one native call from one of its two buttons.
 */
package com.altevel.ouyaydkj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * Asks the player for a line of text in a dialog and gives it to native code.
 */
public class JNIInputManager {
	/**
	 * Set only by init, so getInstance returns null until init has run.
	 */
	private static JNIInputManager _instance;
	
	private Activity _activity;
	
	public static JNIInputManager getInstance() {
		return _instance;
	}
	
	public static void init(Activity a) {
		_instance = new JNIInputManager(a);
	}
	
	public JNIInputManager(Activity a) {
		_activity = a;
	}
	
	// A name it does not know gives plain text.
	private static int _inputTypeFor(String keyboardType) {
		// The constant is the receiver of equalsIgnoreCase, so a null name fails every test and
		// falls through to plain text, while "EMAIL" and "email" match alike.
		if ("email".equalsIgnoreCase(keyboardType)) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		if ("url".equalsIgnoreCase(keyboardType)) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		}
		if ("number".equalsIgnoreCase(keyboardType)) {
			return InputType.TYPE_CLASS_NUMBER;
		}
		if ("phone".equalsIgnoreCase(keyboardType)) {
			return InputType.TYPE_CLASS_PHONE;
		}
		return InputType.TYPE_CLASS_TEXT;
	}
	
	/**
	 * Returns at once; the dialog appears later on the UI thread, and the answer reaches native
	 * code through NativeOnKeyboardInput.
	 */
	public void getKeyboardInput(final String initialText, final String title, final String message, final boolean hidden, final String keyboardType, final int maxLength) {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				final EditText input = new EditText(_activity);
				input.setInputType(_inputTypeFor(keyboardType));
				if (hidden) {
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// A maxLength of zero or less adds no filter, so the text is unlimited; 10 keeps
				// at most 10 characters.
				if (maxLength > 0) {
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				}
				// The text is set after the filter is installed, so an initial text longer than
				// maxLength is cut to it.
				input.setText(initialText);
				
				// setCancelable(false) keeps Back and outside taps from closing the dialog, so
				// native code always hears back through OK or Cancel.
				new AlertDialog.Builder(_activity)
					.setTitle(title)
					.setMessage(message)
					.setView(input)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The field is read when OK is clicked, so this gives what the player
							// typed, not the initial text.
							NativeOnKeyboardInput(true, input.getText().toString());
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NativeOnKeyboardInput(false, "");
						}
					})
					.show();
			}
		});
	}
	
	// Cancel gives entered false and an empty text.
	private static native void NativeOnKeyboardInput(boolean entered, String text);
}
