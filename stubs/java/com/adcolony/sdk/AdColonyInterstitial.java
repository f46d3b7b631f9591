package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's filled ad, which no registry serves: it plays once, rewarded. */
public class AdColonyInterstitial {
	private boolean shown = false;

	public boolean isExpired() {
		return false;
	}

	public boolean show() {
		if (shown) {
			return false;
		}
		shown = true;
		if (AdColony.rewardListener != null) {
			AdColony.rewardListener.onReward(new AdColonyReward(true));
		}
		return true;
	}
}
