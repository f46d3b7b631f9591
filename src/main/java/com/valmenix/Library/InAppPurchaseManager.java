/*
 * Bridges native purchase requests to GooglePurchase and routes the results back to native code.
 * The constructor creates the Handler and the GooglePurchase, then calls nativePurchaseInit.
 * Initialize must follow to start billing setup. BuyProduct stores the ids and posts the purchase
 * to the Handler's thread. The on* methods are called by GooglePurchase and each forwards to a
 * native callback.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.valmenix.Library.util.SkuDetails;

public class InAppPurchaseManager 
{
	public GooglePurchase 	_google;
	private Activity 		_main;
	public String 			_pID = "";
	public String 			_uID = "";	
	public boolean 			_check;
	
	private Handler _purchaseHandler;
	
	public String			_orderID = "";
	
	public InAppPurchaseManager(Activity activity)
	{
		_main = activity;
		
		// new Handler() binds to the Looper of the thread running this constructor. BuyProduct
		// calls from any other thread therefore start the purchase flow on that thread.
		_purchaseHandler = new Handler();
		
		_google = new GooglePurchase(_main, this);

		nativePurchaseInit(0);
	}
	
	public void Initialize()
	{
		_google.Initialize();
	}
	
	public void BuyProduct(String productID, String uID)
	{
		_pID 	= productID;		
		_uID 	= uID;
				
		_purchaseHandler.post(new Runnable() 
			{				
				@Override
				public void run() 
				{
					// The ids are read when the runnable runs, not when it is posted. Two quick
					// BuyProduct calls therefore both use the second pair.
					_google.Purchase(_pID, _uID);
				}
			});
	}
	
	public void GetSkuDetail(String pID)
	{
		SkuDetails sku = _google.GetSkuDetail(pID);
		
		// Nothing is sent to native code when details are absent, for example before the inventory
		// query has finished.
		if (sku != null)
			nativePurchaseGetSkuDetail(sku.getType(), sku.getPrice());
	}	
	
	public void release()
	{
		if (_purchaseHandler != null)	
			_purchaseHandler = null;
		
		if (_google != null)
		{		
			_google.Destroy();
			_google = null;
		}
	}
	
	public boolean handleActivityResult (int requestCode, int resultCode, Intent data)
	{		
		return _google.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void onPurchaseSuccess(String orderID, String productID, String originData, String encryData)
	{
		nativePurchaseCallbackSuccess(orderID, productID, originData, encryData);
	}
	
	public void onPurchaseRestore()
	{
		System.out.println("!!!!!!!!!!!!!Purchase restore!!! jni return!!!!");
		
		nativePurchaseCallbackRestore();
	}
	
	public void onPurchaseFailure()
	{
		nativePurchaseCallbackFailure();
	}
	
	private native void 				nativePurchaseInit(int reservedCount);
	private native void 				nativePurchaseCallbackRestore();
	private native void 				nativePurchaseCallbackSuccess(String orderID, String productID, String originData, String encryData);
	private native void 				nativePurchaseCallbackComplete(String orderID, String productID);
	private native void 				nativePurchaseCallbackFailure();
	private native void 				nativePurchaseGetSkuDetail(String type, String price);
}
