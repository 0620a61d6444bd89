/*
 * Stand-in for the OUYA console SDK (a device service, not rebuilt here): a listener that takes
 * no action when the request is cancelled.
 */
package tv.ouya.console.api;

public abstract class CancelIgnoringOuyaResponseListener<T> implements OuyaResponseListener<T>
{
	@Override
	public void onCancel()
	{
	}
}
