/*
 * Stand-in for the OUYA console SDK (a device service, not rebuilt here): the store's answer
 * callbacks, as JNIStore implements them.
 */
package tv.ouya.console.api;

import android.os.Bundle;

public interface OuyaResponseListener<T>
{
	void onSuccess(T result);
	void onFailure(int errorCode, String errorMessage, Bundle optionalData);
	void onCancel();
}
