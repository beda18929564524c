/*
 * Parses one store entry: productId is required and keys Inventory's details map, while the price
 * fields are optional.
 */
package com.evvotor.android.googleinapputils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the billing service's DETAILS_LIST: the store's price for a SKU.
 */
public class SkuDetails
{
	private final String mSku;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	SkuDetails(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		// optLong gives 0 when price_amount_micros is absent; micros are millionths, so 1990000
		// means 1.99 of the currency.
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	String getSku()
	{
		return mSku;
	}

	public long getPriceAmountMicros()
	{
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode()
	{
		return mPriceCurrencyCode;
	}
}
