package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's reward, which no registry serves. */
public class AdColonyReward {
	private final boolean success;

	AdColonyReward(boolean success) {
		this.success = success;
	}

	public boolean success() {
		return success;
	}
}
