/*
 * Forwards a keyboard-input request unchanged to the shared JNIInputManager instance.
 */
package com.altevel.ouyaydkj;

public class JNIInput {
	public void getKeyboardInput(String initialText, String title, String message, boolean hidden, String keyboardType, int maxLength) {
		JNIInputManager.getInstance().getKeyboardInput(initialText, title, message, hidden, keyboardType, maxLength);
	}
}
