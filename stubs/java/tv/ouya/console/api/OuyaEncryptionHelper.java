/*
 * Stand-in for the OUYA console SDK (a device service, not rebuilt here): opens the store's
 * answers. An encrypted answer holds "key" (an AES key that the store encrypted with the private
 * half of the game's RSA key), "iv" and "blob" (the AES-encrypted JSON), each in Base64. A receipt
 * list is {"receipts":[{"identifier":"..."}, ...]}; a purchase answer's blob is {"uuid":"..."}.
 */
package tv.ouya.console.api;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OuyaEncryptionHelper
{
	public List<Receipt> decryptReceiptResponse(JSONObject response, PublicKey publicKey)
			throws GeneralSecurityException, IOException, JSONException, ParseException
	{
		return parseJSONReceiptResponse(decrypt(response, publicKey));
	}

	/**
	 * Returns the uuid of the purchase request that the store answers.
	 */
	public String decryptPurchaseResponse(JSONObject response, PublicKey publicKey)
			throws GeneralSecurityException, IOException, JSONException, ParseException
	{
		return new JSONObject(decrypt(response, publicKey)).getString("uuid");
	}

	public List<Receipt> parseJSONReceiptResponse(String response) throws IOException
	{
		try
		{
			JSONArray array = new JSONObject(response).getJSONArray("receipts");
			List<Receipt> receipts = new ArrayList<Receipt>();
			for (int i = 0; i < array.length(); i++)
			{
				receipts.add(new Receipt(array.getJSONObject(i).getString("identifier")));
			}
			return receipts;
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
	}

	private String decrypt(JSONObject response, PublicKey publicKey) throws GeneralSecurityException, IOException, JSONException
	{
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, publicKey);
		byte[] key = rsa.doFinal(Base64.decode(response.getString("key"), Base64.DEFAULT));

		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(Base64.decode(response.getString("iv"), Base64.DEFAULT)));
		return new String(aes.doFinal(Base64.decode(response.getString("blob"), Base64.DEFAULT)), "UTF-8");
	}
}
