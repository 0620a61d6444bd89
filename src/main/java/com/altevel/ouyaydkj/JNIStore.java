/*
 * Connects native game code to the OUYA store and tracks whether the game is at the free or the
 * unlimited level. The constructor must run before anything else: it reads the RSA public key from
 * a raw resource, initializes the OuyaFacade and builds the product list that later requests use.
 * RequestPurchase wraps a fresh AES key with that public key, records the purchase uuid, and on
 * success checks the response against the recorded product before refreshing native buttons and
 * reporting analytics. onResume asks for receipts, and processReceipts raises the shared static
 * level, which IsBillingSupported and RequestPurchase both read.
 */
package com.altevel.ouyaydkj;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.OuyaEncryptionHelper;
import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.Receipt;

public class JNIStore
{
	/**
	 * Two purchase states; the game starts at FREETOPLAY, and processReceipts moves it to
	 * UNLIMITEDPLAY when it finds a receipt for the unlimited product.
	 */
	enum Level
	{
		FREETOPLAY,
		UNLIMITEDPLAY
	};
	
	private static final String DEVELOPER_ID = "YOUR_OUYA_DEVELOPER_ID";

	/**
	 * Raw bytes of the R.raw.key resource, read once in the constructor and then parsed as an
	 * X.509-encoded RSA public key.
	 */
	private static byte[] applicationKey;

	private static final String LOG_TAG = "JNIStore";
	
	/**
	 * Shared facade initialized by the constructor; all store calls go through it, and onDestroy
	 * shuts it down.
	 */
	private static OuyaFacade mOuyaFacade;
	private static OuyaResponseListener<ArrayList<Product>> productListListener;

	// This list must be populated with the product identifiers specific to your
	// game.
	private static List<Purchasable> PRODUCT_ID_LIST;

	/**
	 * Fixed values passed to the analytics item and transaction in handleGoogleAnalytics: quantity
	 * 1, category UPGRADE and store name OUYA.
	 */
	private static long GA_QUANTITY = 1;
	private static final String GA_ITEMCATEGORY = "UPGRADE";
	private static final String GA_STORENAME = "OUYA";
	
	/*
	 * For now, just hard code the values of level and reset
	 */
	public static final String[] productIds = { "jp_01" };
	
	private static Context mContext = null;
	
	// Considered since there are only two levels for the game
	// rather than implementing arrays for total of numbers of episodes 
	// and calculating a % percent
	private static Level level = Level.FREETOPLAY;
	/**
	 * Set to true just before the purchase request is sent and cleared by every path of the
	 * purchase listener: success, failure and cancel.
	 */
	private static boolean bPurchaseStarted = false;
	/**
	 * Maps each purchase uuid to the product id it was issued for, so an encrypted response, which
	 * decrypts to that uuid, can be matched; every access synchronizes on the map itself.
	 */
	private static final Map<String, String> mOutstandingPurchaseRequests = new HashMap<String, String>();
	private static JNIGoogleAnalyticsManager mAnalytics = null;
	/**
	 * Built from applicationKey; wraps each purchase AES key and decrypts encrypted receipt and
	 * purchase responses. It stays null if KeyFactory fails, because that error is only logged.
	 */
	private static PublicKey mPublicKey;
	
	public JNIStore()
	{
		// The shared application context must be a MainActivity, otherwise this cast throws
		// ClassCastException.
		MainActivity activity = (MainActivity)MainApplication.getInstance().getContext();
		mContext = activity;
		mAnalytics = JNIGoogleAnalyticsManager.getInstance(activity);
		
		// Load the security key
		try
		{
			InputStream keyInputStream = activity.getResources().openRawResource(R.raw.key);
			// The array is sized by available() and filled by a single read call.
			applicationKey = new byte[keyInputStream.available()];
			keyInputStream.read(applicationKey);
			keyInputStream .close();
		}
		catch (IOException e)
		{
	        e.printStackTrace();
		}
		
		mOuyaFacade = OuyaFacade.getInstance();
        // The facade must be initialized here before requestReceipts, requestProductList or
        // requestPurchase use it.
        mOuyaFacade.init(activity, DEVELOPER_ID);
        
		// Create the public key
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(applicationKey);
        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            mPublicKey = keyFactory.generatePublic(keySpec);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Unable to create encryption key", e);
        }
        
		bPurchaseStarted = false;
		// The one purchasable sent by requestProductList; its id is the UNLIMITEDPLAY product
		// returned by getProductIdForLevel.
		PRODUCT_ID_LIST = Arrays.asList(
			    new Purchasable("jp_01")
			);
	}
	
	/*
	 * JNIClasses 
	 */
	public static void RequestPurchase(final String sku)
	{
		Log.d(LOG_TAG, "RequestPurchase(" + sku + ")");
		// A purchase starts only while the level is FREETOPLAY; at UNLIMITEDPLAY the call only
		// logs. Checked exceptions from building the encrypted request reach the native caller as
		// RuntimeException.
		if (level == Level.FREETOPLAY)
		{
            try
            {
                requestPurchase(sku);
            }
            catch (GeneralSecurityException e)
            {
                throw new RuntimeException(e);
            }
            catch (JSONException e)
            {
                throw new RuntimeException(e);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
		}
	}
	
	public static boolean IsBillingSupported()
	{
		Log.d(LOG_TAG, "IsBillingSupported()");
		boolean ret = false;
		// Billing counts as supported only after the unlimited level has been reached.
		if (level == Level.UNLIMITEDPLAY)
			ret = true;
		return ret;
	}
	/**
	 * Only logs the query; no metadata request is made.
	 */
	public static void QueryItemsMetaDataJson(final String query)
	{
		Log.d(LOG_TAG, "QueryItemsMetaDataJson(" + query + ")");
	}
	
	public static Level getLevel()
	{
		return level;
	}
	public static void setLevel(Level lev)
	{
		level = lev;
	}
	
	private static void requestReceipts()
    {
        // The receipt response is treated as encrypted when its JSON has key, iv and blob, and is
        // decrypted with mPublicKey. Otherwise it is parsed as a plain receipt list. Both paths
        // produce a List of Receipt for processReceipts.
        mOuyaFacade.requestReceipts(new OuyaResponseListener<String>()
        {
            @Override
            public void onSuccess(String receiptResponse)
            {
                OuyaEncryptionHelper helper = new OuyaEncryptionHelper();
                List<Receipt> receipts = null;
                try
                {
                	JSONObject object = new JSONObject(receiptResponse);
                	if (object.has("key") &&
                        object.has("iv") &&
                        object.has("blob"))
                	{
                		receipts = helper.decryptReceiptResponse(object, mPublicKey);
                	}
                	else
                	{
                		receipts = helper.parseJSONReceiptResponse(receiptResponse);
                	}
                }
                catch (ParseException e)
                {
                    throw new RuntimeException(e);
                }
                catch (JSONException e)
                {
                    // Try to parse normally
                    if (!e.getMessage().contains("ENCRYPTED"))
                    {
                        // Any JSON error whose message lacks ENCRYPTED is rethrown. All others
                        // fall back to plain parsing of the same response text.
                        throw new RuntimeException(e);
                    }
                    try
                    {
                    	receipts = helper.parseJSONReceiptResponse(receiptResponse);
                    }
                    catch (IOException e2)
                    {
                        throw new RuntimeException(e2);
                    }
                }
                catch (GeneralSecurityException e)
                {
                    throw new RuntimeException(e);
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
                
                // Do something with receipts
                processReceipts(receipts);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, Bundle optionalData)
            {
        		// Failure and cancel still call processReceipts with null, which refreshes the
        		// native buttons and leaves the level unchanged.
        		processReceipts(null);
        		
        		 Toast.makeText(
    					mContext,
    					"Receipt not found!..\n\nError "
    					+ errorCode + ": " + errorMessage
    					+ ")", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel()
            {
        		processReceipts(null);
        		Toast.makeText(mContext, "You cancelled checking purchases!\n...",
        				Toast.LENGTH_LONG).show();
            }
        });
    }
	
	public void onResume()
	{
		Log.d(LOG_TAG, "onResume()");
        
		// The buttons are refreshed right away with the current level, and again in
		// processReceipts once the receipt request answers.
		NativeRefreshEpisodeButtons();
		
		// restore purchases from the receipts
		requestReceipts();
	}
	
	public void onPause()
	{
	}
	
	public boolean isPurchaseStarted()
	{
		return bPurchaseStarted;
	}
	
	public void setPurchaseStartedFlag(boolean flag)
	{
		bPurchaseStarted = flag;
	}
	
	 public void requestProductList()
     {
         // The listener ignores cancel, and the results are only logged, for example "Name costs
         // 99" for each product.
         productListListener = new CancelIgnoringOuyaResponseListener<ArrayList<Product>>()
         {
             @Override
             public void onSuccess(ArrayList<Product> products)
             {
                 for (Product p : products)
                 {
                     Log.d("Product", p.getName() + " costs " + p.getPriceInCents());
                 }
             }

             @Override
             public void onFailure(int errorCode, String errorMessage, Bundle optionalData)
             { 
            	 Log.d("Error", errorMessage);             
             }
         };
         // Asks for prices of the single product in PRODUCT_ID_LIST.
         mOuyaFacade.requestProductList(PRODUCT_ID_LIST, productListListener);
     }
     
 	protected void onDestroy()
 	{
         mOuyaFacade.shutdown();
 	}
	/**
	 * Receives receipts from requestReceipts. It only ever raises the level: if any receipt's
	 * identifier equals jp_01 the level becomes UNLIMITEDPLAY, and a null or empty list keeps the
	 * current level.
	 */
	private static void processReceipts(List<Receipt> receipts)
	{
		Log.d(LOG_TAG, "processReceipts()");
		NativeRefreshEpisodeButtons();
		
		if (receipts == null)
		{
		}
		else
		{
			// examine the list of receipts
			for (Receipt r : receipts)
			{
				// was the receipt purchased for unlimited play
				if (r.getIdentifier().equals(getProductIdForLevel(Level.UNLIMITEDPLAY)))
				{
					// all episodes are unlocked
					setLevel(Level.UNLIMITEDPLAY);
				}
			}
		}
	}
	
    /**
     * FREETOPLAY maps to jp_00 and UNLIMITEDPLAY maps to jp_01, the same id as productIds and
     * PRODUCT_ID_LIST.
     */
    private static String getProductIdForLevel(Level level)
    {
        String productId = null;
 
        switch (level)
        {
            case FREETOPLAY:
                productId = "jp_00";
                break;
            case UNLIMITEDPLAY:
            	productId = "jp_01";
                break;
        }
        return productId;
    }
	
    @SuppressWarnings("deprecation")
	private static void requestPurchase(String productId) throws GeneralSecurityException, JSONException, UnsupportedEncodingException
    {
        // Create a unique id for the purchase
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        // The uuid is a random 64-bit value in hex without leading zeros, so it has 1 to 16
        // characters; for example, 255 gives "ff".
        String uniqueId = Long.toHexString(sr.nextLong());

        // Setup the purchase
        JSONObject purchaseRequest = new JSONObject();
        // The request JSON holds the uuid and the product identifier; the uuid is what the store
        // returns inside an encrypted response.
        purchaseRequest.put("uuid", uniqueId);
        purchaseRequest.put("identifier", productId);
        
        // Serialize the purchase request
        String purchaseRequestJson = purchaseRequest.toString();

        // Create an encryption key
        byte[] keyBytes = new byte[16];
        // Each purchase gets its own random 16-byte key, which makes it AES-128, and its own
        // 16-byte IV from the same generator.
        sr.nextBytes(keyBytes);
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        
        // Create the vector
        byte[] ivBytes = new byte[16];
        sr.nextBytes(ivBytes);
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
      
        // Encrypt the purchase
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        // With CBC and PKCS5 padding the payload length is the JSON byte length rounded up past
        // the next multiple of 16; for example, 40 bytes give 48, and 48 bytes give 64.
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] payload = cipher.doFinal(purchaseRequestJson.getBytes("UTF-8"));

        // Create the key
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
        // The AES key is encrypted with the RSA public key using PKCS#1 padding and travels with
        // the payload.
        byte[] encryptedKey = cipher.doFinal(keyBytes);
        
     // important -- set a flag while the purchase is underway
    	bPurchaseStarted = true;
        
        // The encrypted key, the IV and the payload are Base64 encoded with NO_WRAP, so no line
        // breaks are inserted.
        Purchasable purchasable = new Purchasable(
                productId,
                Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
                Base64.encodeToString(ivBytes, Base64.NO_WRAP),
                Base64.encodeToString(payload, Base64.NO_WRAP));

        synchronized (mOutstandingPurchaseRequests)
        {
            // The uuid is recorded before the request is sent, so the response listener can look
            // it up.
            mOutstandingPurchaseRequests.put(uniqueId, productId);
        }
        mOuyaFacade.requestPurchase(purchasable, new OuyaResponseListener<String>()
        {
            @Override
            public void onSuccess(String result)
            {
            	// The purchase-in-progress flag is cleared as soon as any result arrives.
            	bPurchaseStarted = false;
				String responseProductId;
				try
				{
					OuyaEncryptionHelper helper = new OuyaEncryptionHelper();
					JSONObject response = new JSONObject(result);
					// An encrypted response carries key and iv and decrypts to the uuid. Removing
					// that uuid from the map means each uuid can match at most once. An unknown
					// uuid gives null and is treated as a mismatch.
					if (response.has("key") && response.has("iv"))
					{
						String responseUUID = helper.decryptPurchaseResponse(response, mPublicKey);

			            synchronized (mOutstandingPurchaseRequests)
			            {
			            	responseProductId = mOutstandingPurchaseRequests.remove(responseUUID);
			            }
	
			            // If the response product ID does not match the purchased product ID something catastrophic may have happened.
			            if (responseProductId == null || !responseProductId.equals(productId))
			            {
			            	// A mismatch goes to this listener's own onFailure with code 3004,
			            	// which shows an error toast and returns before the unlock toast and
			            	// analytics.
			            	onFailure(3004, "Purchased product is not the same as purchase request product", Bundle.EMPTY);
			            	return;
			            }
			        }
					else
					{
						// An unencrypted response is parsed as a Product, and its identifier must
						// equal the requested id.
						Product product = new Product(new JSONObject(result));
						responseProductId = product.getIdentifier();
						if (!productId.equals(responseProductId))
						{
			            	onFailure(3004, "Purchased product is not the same as purchase request product", Bundle.EMPTY);
			            	return;
						}
					}
				}
				catch (JSONException e)
				{
		            bPurchaseStarted = false;
		            // This uses the same ENCRYPTED fallback as the receipts path: other JSON
		            // errors fail with their message, and the rest retry the response as a plain
		            // Product.
		            if (!e.getMessage().contains("ENCRYPTED"))
		            {
		            	onFailure(3004, e.getMessage(), Bundle.EMPTY);
		            	return;
		            }
					try {

						Product product = new Product(new JSONObject(result));
						responseProductId = product.getIdentifier();
						if (!productId.equals(responseProductId))
						{
				            onFailure(3004, "Purchased product is not the same as purchase request product", Bundle.EMPTY);
				            return;
						}
					} catch (JSONException er) {
						onFailure(3004, e.getMessage(), Bundle.EMPTY);
						return;
					}
				}
				catch (ParseException e)
				{
		            bPurchaseStarted = false;
		            onFailure(3004, e.getMessage(), Bundle.EMPTY);
		            return;
				}
				catch (IOException e)
				{
		            bPurchaseStarted = false;
		            onFailure(3004, e.getMessage(), Bundle.EMPTY);
		            return;
				}
				catch (GeneralSecurityException e)
				{
		            bPurchaseStarted = false;
		            onFailure(3004, e.getMessage(), Bundle.EMPTY);
		            return;
				}
				
				// The purchased product matches the requested one
				if (responseProductId.equals(productId)) {
			         // This is reached only when the identifiers matched. The result is parsed as
			         // a Product again to get its price and name, and a JSON error here only skips
			         // analytics.
			         Toast.makeText(mContext, "Level purchased!", Toast.LENGTH_LONG).show();
			         
			         // refresh the episode selection screen
			         NativeRefreshEpisodeButtons();
			         
						try
						{
							Product product = new Product(new JSONObject(result));
							responseProductId = product.getIdentifier();
							int priceInCents = product.getPriceInCents();
							String itemSKU = product.getName();
							
					        // The product identifier is passed as the order id, and the product
					        // name as itemSKU.
					        handleGoogleAnalytics(responseProductId, itemSKU, priceInCents);
						}
						catch (JSONException e) {
						}
			     }
            }
            
            // Reports the purchase as a transaction to Google Analytics
            private void handleGoogleAnalytics(String orderId, String itemSKU, int priceInCents)
            {
                // The price in cents is passed unchanged as the total, so 199 cents becomes 199.0;
                // tax and shipping are always zero.
                double totalprice = priceInCents;
                double totaltax = 0;
                double totalshipping = 0;

                mAnalytics.AddTransaction(orderId, totalprice, GA_STORENAME, totaltax, totalshipping);

                // The transaction and its item are added first, and TrackTransactions is called
                // last.
                mAnalytics.AddItem(orderId, itemSKU, totalprice, GA_QUANTITY, productId, GA_ITEMCATEGORY);

                mAnalytics.TrackTransactions();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
            	bPurchaseStarted = false;
            	// The toast includes the requested product id, the error code and the message.
            	Toast.makeText(mContext, "Error making purchase!\n\nError " + productId + " "
                                + errorCode + "\n" + errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            	// Cancelling clears the flag, and the purchase uuid stays in
            	// mOutstandingPurchaseRequests.
            	bPurchaseStarted = false;
                Toast.makeText(mContext, "You cancelled the purchase!", Toast.LENGTH_LONG).show();
            }
        });
    }
	
	/*
	 * Native Calls
	 */
	private static native void NativeOnPurchaseSuccessful(String sku, String txnId);	
	/**
	 * Implemented in native code; called on resume, on receipt processing and after a matched
	 * purchase.
	 */
	private static native void NativeRefreshEpisodeButtons();
}
