/*
 * Stand-in for the OUYA console SDK (a device service, not rebuilt here): one purchase the store
 * holds for this game.
 */
package tv.ouya.console.api;

public class Receipt
{
	private final String mIdentifier;

	public Receipt(String identifier)
	{
		mIdentifier = identifier;
	}

	public String getIdentifier()
	{
		return mIdentifier;
	}
}
