package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads SDK, which no registry serves: there is no ad network here, so no ad
 * is on hand unless a test sets adReady. A ready ad plays as the SDK reports one and is used up.
 */
public final class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { INTERNAL_ERROR }

	public static boolean adReady = false;
	private static IUnityAdsListener listener;

	public static void setListener(IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
		listener = adsListener;
	}

	public static boolean isReady() {
		return adReady;
	}

	public static void show(Activity activity) {
		if (!adReady) {
			return;
		}
		adReady = false;
		listener.onUnityAdsStart("rewardedVideo");
		listener.onUnityAdsFinish("rewardedVideo", FinishState.COMPLETED);
	}
}
