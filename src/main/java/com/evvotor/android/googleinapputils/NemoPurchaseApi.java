/*
 * Wraps an IabHelper and turns its callback-based setup, inventory query and consume calls into
 * RxJava Singles. Each Single succeeds with the helper's result or fails with an IabException
 * built from the failed IabResult. The purchase flow itself stays callback-based: the hosting
 * activity must forward its onActivityResult to handleActivityResult so that the listener passed
 * to launchPurchaseFlow is reached. All operations share the single mHelper, which dispose
 * releases and clears.
 */
package com.evvotor.android.googleinapputils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvotor.android.App;

import java.util.List;

import rx.Single;
import rx.SingleSubscriber;

public class NemoPurchaseApi
{
	private Context context;
	IabHelper mHelper;
	private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAu5KsJ49lLMGatAhehkOddC3rAEFinRbSPt0tQp+IsKUF1w/IoFjujkiJY5ZuAkS99CdPVndSNvkomOqBp9gEVyojQlugQJEwsOambusTnV8i60dY6JnSncFA+qKdTY565yUVFHoERdfF7wotOyw8Hmuxshpegu+6IIxpOI5FqdkqBDtTRBhnFfYGk0MqQSuz+iheU/pxdUeNVgVCt0O2ExaDv+vqLboPklM7y5V7TDEDY/unuwbPj36C6ktQ7ex02Sz7JxabQig+VQrTcAQVIuq1jukMXDES7VeXjPkCspwMLbHtuUBciynsB2lG2ivNgvVZpPRLUs0Gr7NAb3czZwIDAQAB";
	/**
	 * Tags the purchase intent, so the helper can match the returning activity result to this flow
	 * in handleActivityResult.
	 */
	private static final int BUY_REQUEST_CODE = 9585213;
	
	public NemoPurchaseApi(Context context)
	{
		mHelper = new IabHelper(context, BASE_64_ENCODED_PUBLIC_KEY);
		// Helper logging under the tag "PURCHASE" is switched on only when App.isDebug() returns
		// true.
		mHelper.enableDebugLogging(App.isDebug(), "PURCHASE");
	}
	
	/**
	 * Nothing runs until subscription, and each subscription calls startSetup again; the Single
	 * emits true on success.
	 */
	public Single<Boolean> setup()
	{
		return Single.create(new Single.OnSubscribe<Boolean>()
		{
			
			@Override
			public void call(final SingleSubscriber<? super Boolean> subscriber)
			{
				
				try
				{
					// Skips starting the helper work if the subscriber has already unsubscribed.
					if (!subscriber.isUnsubscribed())
					{
						
						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
						{
							public void onIabSetupFinished(IabResult result)
							{
								if (result.isSuccess())
								{
									subscriber.onSuccess(true);
								}
								else
								{
									// Oh noes, there was a problem.
									subscriber.onError(new IabException(result));
								}
								
							}
						});
					}
					
				}
				catch (Exception e)
				{
					// Exceptions thrown synchronously by startSetup go to onError instead of
					// escaping the subscribe call.
					subscriber.onError(e);
				}
				
			}
		});
	}
	
	public void launchPurchaseFlow(String skuId, Activity activity, IabHelper.OnIabPurchaseFinishedListener listener)
	{
		mHelper.launchPurchaseFlow(activity, skuId, BUY_REQUEST_CODE,listener);
	}

	/**
	 * The boolean from the helper tells the forwarding activity whether this result belonged to
	 * the purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	
	public Single<Inventory> queryInventory(final List<String> moreSku)
	{
		return Single.create(new Single.OnSubscribe<Inventory>()
		{
			
			@Override
			public void call(final SingleSubscriber<? super Inventory> subscriber)
			{
				try
				{
					if (!subscriber.isUnsubscribed())
					{
						// Passing true asks for item details as well as owned purchases, for the
						// extra SKUs in moreSku.
						mHelper.queryInventoryAsync(true,moreSku, new IabHelper.QueryInventoryFinishedListener()
						 {
						 public void onQueryInventoryFinished(IabResult result, Inventory inventory)
						 {
						 
						 if (result.isSuccess())
						 {
							 subscriber.onSuccess(inventory);
						 }
						 else
						 {
							 // handle error
							 subscriber.onError(new IabException(result));
						 }
						 }
						 });
					}
				}
				catch(Exception e)
				{
					subscriber.onError(e);
				}
			}
		});
	}
	
	public Single<Purchase> consumePurchase(final Purchase purchase)
	{
		return Single.create(new Single.OnSubscribe<Purchase>()
		{
			
			@Override
			public void call(final SingleSubscriber<? super Purchase> subscriber)
			{
				try
				{
					if (!subscriber.isUnsubscribed())
					{
						mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
						{
							@Override
							public void onConsumeFinished(Purchase purchase, IabResult result)
							{
								if(result.isSuccess())
								{
									// Emits the Purchase given by the consume callback, not
									// necessarily the instance passed in.
									subscriber.onSuccess(purchase);
								}
								else
								{
									subscriber.onError(new IabException(result));
								}
								
								
							}
							
							
						});
					}
					
				}
				catch (Exception e)
				{
					subscriber.onError(e);
				}
				
			}
		});
	}
	
	
	public void dispose()
	{
		App.log(getClass().getSimpleName(), " Destroying helper.");
		// The null check makes a repeated dispose only log, because the first call already cleared
		// mHelper.
		if (mHelper != null)
		{
            mHelper.dispose();
            mHelper = null;
            context = null;
		}
	}
	
}
