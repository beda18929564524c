/*
 * Wraps the billing service's binder in callback-style calls. startSetup binds the service and
 * stores the binder in mService only when the connection arrives, so the query, purchase and
 * consume calls need setup to have reported success first. queryInventoryAsync and consumeAsync
 * copy that binder, make their blocking calls on a new thread and hand results to the main looper,
 * where postIfNotDisposed drops them once dispose has run. launchPurchaseFlow keeps the listener
 * and request code of one flow at a time, and handleActivityResult matches and clears them when
 * the activity passes the result on.
 */
package com.evvotor.android.googleinapputils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of Google Play's in-app billing service (API version 3) for one-time ("inapp") items.
 * It binds the service, queries owned purchases and store details, runs the purchase flow through
 * the service's buy intent, and consumes purchases. A purchase counts only when the app's public
 * key verifies its signature. Listeners are called on the main thread.
 */
public class IabHelper
{
	/**
	 * Package-private so IabResult.isSuccess can compare against it. getResponseCode also reads a
	 * bundle with no RESPONSE_CODE as this value.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Reported when the service cannot be bound or its binder yields no interface.
	 */
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own result codes. The callers end the flow silently on IABHELPER_USER_CANCELLED.
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	/**
	 * Only the purchase flow reports this; queryPurchases instead leaves an unverified purchase
	 * out of the inventory and still succeeds.
	 */
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	// Bundle and intent keys of the billing service.
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * A non-empty value in a getPurchases answer means more owned items follow; queryPurchases
	 * passes it back in its next call.
	 */
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	/**
	 * Every service call in this class passes this type, so subscriptions are never queried or
	 * bought.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int API_VERSION = 3;

	/**
	 * The application context, so the helper holds no activity and the binding outlives any one
	 * screen.
	 */
	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Brings worker-thread results back to the main thread through postIfNotDisposed.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private String mDebugTag = "IabHelper";
	private ServiceConnection mServiceConn;
	/**
	 * Volatile because the connection callbacks, dispose and the callers of the async methods may
	 * run on different threads.
	 */
	private volatile IInAppBillingService mService;
	/**
	 * Read by late connection callbacks and by posted results, which both give up once this is
	 * true.
	 */
	private volatile boolean mDisposed = false;
	/**
	 * State of the one purchase flow in progress. launchPurchaseFlow sets both, and a second
	 * launch before a result replaces the first flow's listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * base64PublicKey is the app's key from the Play console; purchases are checked against it.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		mDebugLog = enable;
		mDebugTag = tag;
	}

	/**
	 * Binds the billing service and checks that it supports in-app items.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A connection that arrives after dispose is ignored and the listener is not
				// called.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				// asInterface gives null for a null binder, reported as billing unavailable.
				if (mService == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service."));
					return;
				}
				try
				{
					// The service's code is passed on as is; the listener decides with isSuccess,
					// so a non-zero code here means in-app items are not supported.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					logDebug("isBillingSupported: " + response);
					listener.onIabSetupFinished(new IabResult(response, "Billing v3 support checked."));
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException during setup."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};

		// bindService needs an explicit intent on recent Android versions, hence the package is
		// set.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails the listener is called before startSetup returns, and mServiceConn is
		// cleared so dispose does not try to unbind.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		logDebug("Disposing.");
		// Set first, so results already posted by worker threads and a connection still on its way
		// are dropped.
		mDisposed = true;
		// Unbinds only when startSetup's bind succeeded.
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Reads the owned purchases and, if querySkuDetails, the store details of moreSkus on a worker
	 * thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
									final QueryInventoryFinishedListener listener)
	{
		// Copied on the caller's thread so a disconnect or dispose during the query does not
		// change the binder this thread uses.
		final IInAppBillingService service = mService;
		new Thread(() ->
		{
			Inventory inv = new Inventory();
			IabResult result;
			try
			{
				int response = queryPurchases(service, inv);
				// Details are asked for only after the purchases query succeeded; otherwise its
				// code is the result, and inv may already hold purchases from earlier pages.
				if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
				{
					response = querySkuDetails(service, moreSkus, inv);
				}
				result = new IabResult(response, "Inventory queried.");
			}
			catch (RemoteException e)
			{
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while querying inventory.");
			}
			catch (JSONException e)
			{
				// Raised while parsing a Purchase or SkuDetails JSON string.
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON in inventory.");
			}
			final IabResult r = result;
			// The listener gets inv even on failure, holding whatever was read before the error.
			postIfNotDisposed(() -> listener.onQueryInventoryFinished(r, inv));
		}, "IabHelper inventory").start();
	}

	/**
	 * Opens the service's purchase screen. The result comes back to the activity, which hands it
	 * to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		try
		{
			// The last argument is the developer payload, left empty.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			// The intent opening the store's purchase screen.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// FragmentActivity (the phone screens) refuses request codes above 16 bits, so only the
			// low 16 bits are used, here and in handleActivityResult.
			mRequestCode = requestCode & 0xffff;
			// Stored only after the buy intent is ready, so a failed getBuyIntent leaves any
			// earlier flow's listener in place.
			mPurchaseListener = listener;
			// The result arrives in the activity's onActivityResult, which must forward it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), mRequestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// No result will come, so the flow is ended here and a stray result is not matched.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while launching purchase flow."), null);
		}
	}

	/**
	 * Returns false when the result is not for the purchase flow in progress. Otherwise it ends the
	 * flow and tells the listener; a purchase whose signature does not verify is reported as
	 * IABHELPER_VERIFICATION_FAILED, with no purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Compared with the masked code: a launch with 0x10001 stores 1, so the activity must pass
		// back 1. Returning false leaves the result to the activity.
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any listener call, so a repeated result is ignored and the listener may
		// start a new flow.
		mPurchaseListener = null;

		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		// A result without RESPONSE_CODE counts as success, leaving the decision to resultCode and
		// the signature check.
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		logDebug("Purchase result: " + resultCode + ", response " + responseCode);

		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK)
		{
			// Also false when the purchase data or signature is missing or empty.
			if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature))
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			Purchase purchase;
			try
			{
				purchase = new Purchase(purchaseData, dataSignature);
			}
			catch (JSONException e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			// The service's own failure code reaches the listener unchanged.
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			// Callers end the flow silently on this code.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Consumes an owned purchase on a worker thread, so the item can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		// Copied for the same reason as in queryInventoryAsync.
		final IInAppBillingService service = mService;
		new Thread(() ->
		{
			IabResult result;
			try
			{
				int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				result = new IabResult(response, "Consume of " + purchase.getSku() + ".");
			}
			catch (RemoteException e)
			{
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming.");
			}
			final IabResult r = result;
			postIfNotDisposed(() -> listener.onConsumeFinished(purchase, r));
		}, "IabHelper consume").start();
	}

	private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException
	{
		String continueToken = null;
		// One getPurchases call per page; the first call passes a null token.
		do
		{
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			if (dataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
			for (int i = 0; i < dataList.size(); i++)
			{
				// An unverified purchase is skipped without failing the whole query.
				if (Security.verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i)))
				{
					inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				}
				else
				{
					logDebug("Signature verification failed, purchase left out: " + dataList.get(i));
				}
			}
			// A null or empty token ends the loop.
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		}
		while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(IInAppBillingService service, List<String> skus, Inventory inv) throws RemoteException, JSONException
	{
		Bundle query = new Bundle();
		// The service expects an ArrayList, so the caller's list is copied into one.
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
		Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = getResponseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK) return response;
		ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		if (list == null) return IABHELPER_BAD_RESPONSE;
		for (String json : list)
		{
			// Inventory keys details by SKU, so a repeated SKU keeps its last entry.
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	private static int getResponseCode(Bundle b)
	{
		return b.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
	}

	private void postIfNotDisposed(final Runnable r)
	{
		mMainHandler.post(() ->
		{
			// Checked when the runnable runs on the main thread, so a dispose between post and run
			// still suppresses the listener.
			if (!mDisposed) r.run();
		});
	}

	private void logDebug(String msg)
	{
		if (mDebugLog) Log.d(mDebugTag, msg);
	}
}
