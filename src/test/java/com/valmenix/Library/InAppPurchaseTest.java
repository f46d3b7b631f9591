/*
 * Runs the purchase manager end to end against an in-process billing binder that is registered for
 * the store's bind intent. Tests wait for the native purchase callbacks and for the tokens the
 * binder records as consumed. Without a registered binder, setup finds no service and purchases
 * fail.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InAppPurchaseTest extends GameTestBase {
	/** A store that owns the given purchases, one a page, and prices every product at $0.99. */
	static class Store extends IInAppBillingService.Stub {
		final List<String> owned = new ArrayList<String>();
		/**
		 * Synchronized because consumePurchase runs on the helper's worker thread while the test
		 * thread polls it.
		 */
		final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Answers OK, so setup succeeds.
			return 0;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
				details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
			}
			Bundle reply = new Bundle();
			reply.putStringArrayList("DETAILS_LIST", details);
			return reply;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle reply = new Bundle();
			// An empty intent is enough for startIntentSenderForResult to have something to send.
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), 0));
			return reply;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// The continuation token is the next page index, so page p returns owned[p] and token
			// p+1 while more remain; with nothing owned, page 0 returns empty lists and no token.
			int page = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
			Bundle reply = new Bundle();
			reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.subList(page, Math.min(page + 1, owned.size()))));
			// The signature list has one entry when the page holds a purchase and none otherwise,
			// matching the data list by index.
			reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(page < owned.size() ? 1 : 0, "sig")));
			if (page + 1 < owned.size()) {
				reply.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(page + 1));
			}
			return reply;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed.add(purchaseToken);
			return 0;
		}
	}

	private static String purchase(String sku) {
		return "{\"orderId\":\"order-" + sku + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
	}

	private Store openStore(String... owned) {
		Store store = new Store();
		store.owned.addAll(Arrays.asList(owned));
		// Registers a ResolveInfo so queryIntentServices finds the service, then maps the bind
		// intent to this binder.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "BillingService";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), store);
		return store;
	}

	private static String success(String sku) {
		// Native code gets the order id, the SKU, the full purchase JSON and the signature.
		return "nativePurchaseCallbackSuccess(order-" + sku + ", " + sku + ", " + purchase(sku) + ", sig)";
	}

	/**
	 * Waits up to 500 × 10 ms, that is 5 s, because consumption runs on a worker thread, then
	 * requires that token to be the only one consumed.
	 */
	private static void awaitConsumed(Store store, String sku) throws InterruptedException {
		for (int i = 0; i < 500 && !store.consumed.contains("token-" + sku); i++) {
			Thread.sleep(10);
		}
		assertEquals(Collections.singletonList("token-" + sku), store.consumed);
	}

	@Test
	public void withoutAStoreEveryPurchaseFails() throws Exception {
		// No store is registered, so setup fails and the purchase reports failure.
		start();
		activity._purchase.BuyProduct("gem", "user1");
		assertEquals("nativePurchaseCallbackFailure()", awaitNative("nativePurchaseCallback"));
	}

	@Test
	public void pendingPurchaseIsDeliveredAndConsumedAndOwnedDetailsReachNative() throws Exception {
		Store store = openStore(purchase("gem"), purchase("coin"));
		start();
		// At startup the owned gem purchase reaches native code as a success and its token is
		// consumed.
		assertEquals(success("gem"), awaitNative("nativePurchaseCallback"));
		awaitConsumed(store, "gem");
		activity._purchase.GetSkuDetail("coin");
		// Coin stays owned, and its details reach native code as the type and the price.
		assertEquals("nativePurchaseGetSkuDetail(inapp, $0.99)", awaitNative("nativePurchaseGetSkuDetail"));
	}

	@Test
	public void purchaseFlowResultReachesNative() throws Exception {
		Store store = openStore();
		start();
		activity._purchase.BuyProduct("gem", "user1");
		idle();
		// 10001 must equal the request code BuyProduct used; RESULT_OK with code 0 and purchase
		// data takes the success path.
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase("gem")).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		assertEquals(success("gem"), awaitNative("nativePurchaseCallback"));
		awaitConsumed(store, "gem");

		// Clearing the log stops awaitNative from finding the earlier success line.
		ShadowLog.clear();
		activity._purchase.BuyProduct("gem", "user1");
		idle();
		// A cancel with no data is reported as user cancel, which reaches native code as a
		// failure.
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals("nativePurchaseCallbackFailure()", awaitNative("nativePurchaseCallback"));
	}
}
