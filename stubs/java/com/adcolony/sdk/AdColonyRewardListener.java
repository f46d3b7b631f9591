package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's reward listener, which no registry serves. */
public interface AdColonyRewardListener {
	void onReward(AdColonyReward reward);
}
