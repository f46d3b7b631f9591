package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's request listener, which no registry serves. */
public abstract class AdColonyInterstitialListener {
	public abstract void onRequestFilled(AdColonyInterstitial ad);

	public void onRequestNotFilled(AdColonyZone zone) {
	}

	public void onOpened(AdColonyInterstitial ad) {
	}

	public void onExpiring(AdColonyInterstitial ad) {
	}
}
