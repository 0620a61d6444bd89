/*
 * Stand-in for the OUYA console SDK (a device service, not rebuilt here): a product as the store
 * describes it in JSON.
 */
package tv.ouya.console.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Product
{
	private final String mIdentifier;
	private final String mName;
	private final int mPriceInCents;

	public Product(JSONObject json) throws JSONException
	{
		mIdentifier = json.getString("identifier");
		mName = json.getString("name");
		mPriceInCents = json.getInt("priceInCents");
	}

	public String getIdentifier()
	{
		return mIdentifier;
	}

	public String getName()
	{
		return mName;
	}

	public int getPriceInCents()
	{
		return mPriceInCents;
	}
}
