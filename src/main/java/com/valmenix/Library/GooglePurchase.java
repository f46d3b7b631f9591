/*
 * Wraps the IabHelper billing helper for consumable purchases and reports each outcome to an
 * InAppPurchaseManager. Initialize starts setup, and once setup succeeds it queries the inventory.
 * The inventory listener caches the result for GetSkuDetail and delivers a purchase already owned.
 * Purchase launches the buy flow, and the activity must forward its result through
 * handleActivityResult for that flow to finish. Each successful purchase passes through
 * verifyDeveloperPayload, which reports success and then starts consumption. Destroy disposes the
 * helper; after that, late inventory and consume results are dropped and a late purchase result is
 * reported as a failure.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.valmenix.Library.util.IabHelper;
import com.valmenix.Library.util.IabResult;
import com.valmenix.Library.util.Inventory;
import com.valmenix.Library.util.Purchase;
import com.valmenix.Library.util.SkuDetails;

import java.util.List;

public class GooglePurchase 
{
	public static final int 					PRODUCT_COUNT = 20;
	
	public Activity 							_activity = null;
	public InAppPurchaseManager 				_callback = null;
	public boolean 								_test = false;
	public String 								_currentID = "";
	/**
	 * Becomes true only after a successful inventory query; a failed setup or query leaves it
	 * false.
	 */
	public boolean 								_initilizeFinish = false;
	public Inventory 							_inventory = null;
	public Handler 								_purchaseHandler;

	IabHelper mHelper;

	public GooglePurchase(Activity act, InAppPurchaseManager call)
	{
		_activity = act;
		_callback = call;
	}
	
	public void Initialize() 
	{
		System.out.println("init google purchase");
		_initilizeFinish = false;
		
		mHelper = new IabHelper(_activity);

		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
			{
				public void onIabSetupFinished(IabResult result) 
				{
					if (!result.isSuccess()) 
					{
						System.out.println("Problem setting up in-app billing: " + result);
						return;
					}

					// Destroy may run before setup completes; this check stops a query on a
					// disposed helper.
					if (mHelper == null) return;

					mHelper.queryInventoryAsync(true, mGotInventoryListener);
				}
			});
	}
	
	public SkuDetails GetSkuDetail(String pid)
	{
		if (_inventory != null && _inventory.hasDetails(pid))
			return _inventory.getSkuDetails(pid);
		return null;
	}

	public void Destroy()
	{
		if (mHelper != null) 
		{
			mHelper.dispose();
			mHelper = null;
		}
	}

	public void Purchase(String itemID, String uid)
	{
		_currentID  = itemID;

		// In test mode the static SKU android.test.purchased is bought instead. _currentID still
		// holds the requested item so that success can be reported under it.
		if (_test)
			mHelper.launchPurchaseFlow(_activity, 
									   "android.test.purchased", 
									   10001, 
									   mPurchaseFinishedListener, 
									   uid);
		else
			mHelper.launchPurchaseFlow(_activity, 
									   itemID, 
									   10001, 
									   mPurchaseFinishedListener, 
									   uid);
	}

	/**
	 * Reports the purchase to the callback before consuming it, so native code hears of it even if
	 * consumption later fails. Returns true.
	 */
	boolean verifyDeveloperPayload(Purchase p)
	{
		System.out.println("success pay!!!");

		if (_test)
			_callback.onPurchaseSuccess(p.getOrderId(), _currentID, p.getOriginalJson(), p.getSignature());
		else	
			_callback.onPurchaseSuccess(p.getOrderId(), p.getSku(), p.getOriginalJson(), p.getSignature());
    
		mHelper.consumeAsync(p, mConsumeFinishedListener);
		return true;
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{		
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = 
    new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			System.out.println("Query inventory finished.");

			if (mHelper == null) return;

			if (result.isFailure()) 
			{
			    System.out.println("Failed to query inventory: " + result);
			    return;
			}

			// Cached so GetSkuDetail can answer without another query.
			_inventory = inventory; 
			_initilizeFinish = true;
			
			// only the first pending purchase is delivered and consumed
			List<Purchase> invenList = inventory.getAllPurchases();
			
			// Null entries are skipped. For example, with purchases [null, A, B], only A is
			// reported and consumed, and B waits for a later query.
			for (int i = 0; i < invenList.size(); ++i)
			{
				Purchase p = invenList.get(i);
				if (p != null)
				{
					System.out.println("find inventory !!! + id : " + p.getSku());
					verifyDeveloperPayload(p);
					break;
				}
			}
        }
    };
	
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
    new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			System.out.println("Purchase finished: " + result + ", purchase: " + purchase);

			// If Destroy ran during the flow, the purchase is reported as failed and is not
			// consumed.
			if (mHelper == null) 
				_callback.onPurchaseFailure();		
			else if (result.isFailure()) 
			{
				System.out.println("Error purchasing: " + result);
				_callback.onPurchaseFailure();
			}
			else if (!verifyDeveloperPayload(purchase))
				_callback.onPurchaseFailure();
        }
    };
	
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
    new IabHelper.OnConsumeFinishedListener() 
	{
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			System.out.println("Consumption finished. Purchase: " + purchase + ", result: " + result);

			// A consume error is only logged. The item stays owned, so the next inventory query
			// reports it again.
			if (mHelper == null) return;

			if (!result.isSuccess())
				System.out.println("Error while consuming: " + result);
		}
    };
}
