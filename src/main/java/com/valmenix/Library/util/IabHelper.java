/*
 * Binds the store's billing service, checks that in-app billing is supported, reads the owned
 * purchases and their SKU details into an Inventory, starts the buy flow and consumes purchases.
 * startSetup must report success before launchPurchaseFlow runs, because that method checks
 * mSetupDone; the inventory query and consumption call mService directly, so they need the service
 * bound. The inventory query and consumption each run on a new thread and post their listener
 * calls through mHandler to the main looper. The purchase flow keeps its request code and listener
 * so that handleActivityResult can match the activity result and deliver it once. dispose unbinds
 * and resets all state.
 */
package com.valmenix.Library.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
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
 * Talks to Google Play's in-app billing service, API version 3: setup, the owned purchases and
 * their details, the purchase flow and consumption. Listeners of the asynchronous calls hear the
 * result on the main thread.
 */
public class IabHelper {
	/**
	 * Codes from the billing API; any other code the service returns is passed on unchanged inside
	 * IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final String TAG = "IabHelper";
	/**
	 * Sent with every service call; setup succeeds only if the service supports this version for
	 * the "inapp" type.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Holds the application context, so the helper keeps no Activity and the binding belongs to
	 * the application.
	 */
	private final Context mContext;
	/**
	 * Worker threads post listener calls through this handler, so those listeners run on the main
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * True only after isBillingSupported answered OK; dispose resets it.
	 */
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the one pending purchase flow; a non-null listener marks a flow
	 * as pending, and a second launch overwrites both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/** Binds the store's billing service; the listener hears whether in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limiting the intent to the store package means only the store's service can resolve and
		// be bound.
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		// With no matching service the listener is called synchronously, before startSetup
		// returns, and nothing is bound.
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// A code other than OK leaves mSetupDone false but is still reported; for
					// example 3 gives a failing result with the message "Billing v3 is not
					// supported."
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 is not supported.");
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up: " + e);
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		logDebug("Disposing.");
		// The connection exists only if startSetup got as far as binding, and clearing it below
		// keeps a second dispose from unbinding again.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		// With the listener cleared, a later handleActivityResult returns false.
		mPurchaseListener = null;
	}

	/** Gathers the owned purchases and, when asked, the details of their SKUs, off the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Filled in place, so the listener also gets any purchases read before a failing
				// code or an exception.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(inv);
					// Details are requested only after every purchase page came back OK.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inv);
					}
					result = new IabResult(response, "Inventory refresh");
				} catch (RemoteException | JSONException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
				}
				final IabResult done = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(done, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads getPurchases page by page: each reply holds purchase JSON and signatures at matching
	 * indexes, plus a continuation token while more pages remain. With two pages, a null token
	 * returns page 0 and token "1", then "1" returns page 1 with no token, and the loop ends with
	 * OK.
	 */
	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			logDebug("Calling getPurchases with continuation token: " + continueToken);
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// A failing page stops the loop, but purchases from earlier pages stay in inv.
				return response;
			}
			ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < purchases.size(); i++) {
				// Malformed JSON throws out to queryInventoryAsync, which reports code 6; the
				// Inventory keys purchases by SKU, so a repeated SKU replaces the earlier
				// purchase.
				inv.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv) throws RemoteException, JSONException {
		ArrayList<String> skus = inv.getAllOwnedSkus();
		// With nothing owned there is nothing to ask for, so the service is not called.
		if (skus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = getResponseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Starts the store's purchase flow; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Before setup the listener is told synchronously with code 3 and no purchase.
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing is not set up."), null);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once a buy intent came back OK, so handleActivityResult matches only a
			// flow that really started.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result arrives in the activity's onActivityResult, which must pass it to
			// handleActivityResult; the empty fill-in intent and zero flags leave the sent intent
			// as it is.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException | RemoteException e) {
			// The listener is cleared so that a later result with the same request code is not
			// delivered as well.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					"Failed to start the purchase flow: " + e), null);
		}
	}

	/** Returns false when the result is not the pending purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code are ignored, and so is any result after the flow was
		// already delivered or disposed.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so it fires at most once and may start a new flow
		// without that flow's listener being wiped.
		mPurchaseListener = null;
		// Missing data counts as error 6, while data without a RESPONSE_CODE extra counts as OK.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : getResponseCode(data.getExtras());
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		logDebug("Purchase result " + resultCode + ", response " + response);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			// RESULT_CANCELED gives 1 whatever the response; RESULT_OK with a failing response
			// passes that response on; RESULT_OK and OK but no purchase data gives 6. For example
			// a cancel with null data computes response 6 above, yet reports 1.
			int code = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
					: response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_RESPONSE_RESULT_ERROR;
			listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed."), null);
		}
		return true;
	}

	/** Consumes the purchase by its token off the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					logDebug("Consuming sku " + purchase.getSku());
					// The purchase token is what the service consumes, and its response code is
					// reported as is, together with the same Purchase object.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, "Consume of sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku() + ": " + e);
				}
				final IabResult done = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, done);
					}
				});
			}
		}).start();
	}

	/** The response code of a service reply or a result intent's extras; none means OK. */
	private static int getResponseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		// Any Number works, Integer or Long; a null bundle, a missing key or a value of another
		// type counts as OK.
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}
}
