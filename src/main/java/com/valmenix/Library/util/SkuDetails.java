/*
 * Parses one product's JSON once in the constructor; a missing field becomes an empty string
 * through optString, and only malformed JSON throws.
 */
package com.valmenix.Library.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them.
 */
public class SkuDetails {
	final String mSku;
	private final String mType;
	private final String mPrice;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}
}
