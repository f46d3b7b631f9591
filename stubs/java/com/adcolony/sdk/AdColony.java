package com.adcolony.sdk;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK, which no registry serves: there is no ad network here, so a
 * request is filled only when a test has set adReady, and filling it uses the ad up.
 */
public final class AdColony {
	public static boolean adReady = false;
	static AdColonyRewardListener rewardListener;

	public static void configure(Activity activity, String appId, String... zoneIds) {
	}

	public static void setRewardListener(AdColonyRewardListener listener) {
		rewardListener = listener;
	}

	public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
		if (adReady) {
			adReady = false;
			listener.onRequestFilled(new AdColonyInterstitial());
		} else {
			listener.onRequestNotFilled(new AdColonyZone());
		}
	}
}
