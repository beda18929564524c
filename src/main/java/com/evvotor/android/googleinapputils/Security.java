package com.evvotor.android.googleinapputils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the billing service's signature of purchase data against the app's public key
 * (base64 X.509, RSA; the service signs with SHA1withRSA).
 */
class Security
{
	/**
	 * Returns true only when every part is present and the key verifies the signature.
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
		{
			return false;
		}
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e)
		{
			// A malformed key or signature verifies nothing.
			return false;
		}
	}
}
