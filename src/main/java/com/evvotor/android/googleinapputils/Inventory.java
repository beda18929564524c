package com.evvotor.android.googleinapputils;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: store details of the SKUs asked for, and the purchases the user
 * owns whose signature verified.
 */
public class Inventory
{
	private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public boolean hasDetails(String sku)
	{
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails d)
	{
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}
}
