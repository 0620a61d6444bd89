/*
 * Stand-in for the OUYA console's store (a device's billing service, not rebuilt here). It answers
 * as a store that holds nothing paid for this game: an empty product list, no receipts, and every
 * purchase refused through onFailure. Answers come on the main thread, as the console's service
 * gives them. Only a test's own call to setReceiptResponse makes it answer otherwise.
 */
package tv.ouya.console.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class OuyaFacade
{
	public static final int ERROR_NOT_PAID = 1;

	private static final OuyaFacade sInstance = new OuyaFacade();

	private Handler mHandler;
	private String mReceiptResponse = "{\"receipts\":[]}";

	public static OuyaFacade getInstance()
	{
		return sInstance;
	}

	public void init(Context context, String developerId)
	{
		mHandler = new Handler(context.getMainLooper());
	}

	public void shutdown()
	{
		mHandler = null;
	}

	/**
	 * For a test's own call only: the receipt list that requestReceipts answers from now on.
	 */
	public void setReceiptResponse(String receiptResponse)
	{
		mReceiptResponse = receiptResponse;
	}

	public void requestProductList(List<Purchasable> products, final OuyaResponseListener<ArrayList<Product>> listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				listener.onSuccess(new ArrayList<Product>());
			}
		});
	}

	public void requestReceipts(final OuyaResponseListener<String> listener)
	{
		final String receiptResponse = mReceiptResponse;
		post(new Runnable()
		{
			public void run()
			{
				listener.onSuccess(receiptResponse);
			}
		});
	}

	public void requestPurchase(final Purchasable purchasable, final OuyaResponseListener<String> listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				listener.onFailure(ERROR_NOT_PAID, "No payment was made for " + purchasable.getProductId(), Bundle.EMPTY);
			}
		});
	}

	private void post(Runnable answer)
	{
		if (mHandler != null)
		{
			mHandler.post(answer);
		}
	}
}
