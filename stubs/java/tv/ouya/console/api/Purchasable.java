/*
 * Stand-in for the OUYA console SDK (a device service, not rebuilt here): a product to list or
 * buy. The encrypted request that a purchase carries goes to no store here.
 */
package tv.ouya.console.api;

public class Purchasable
{
	private final String mProductId;

	public Purchasable(String productId)
	{
		mProductId = productId;
	}

	public Purchasable(String productId, String encryptedKey, String iv, String payload)
	{
		this(productId);
	}

	public String getProductId()
	{
		return mProductId;
	}
}
