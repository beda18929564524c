package com.evvotor.android.googleinapputils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service signed it: the purchase JSON and its signature, both kept as
 * given so the backend can verify them again.
 */
public class Purchase
{
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;

	Purchase(String json, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mOriginalJson = json;
		mSignature = signature;
		mSku = o.getString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}

	String getSku()
	{
		return mSku;
	}

	String getToken()
	{
		return mToken;
	}
}
