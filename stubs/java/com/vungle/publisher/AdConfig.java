package com.vungle.publisher;

/** Stand-in for the Vungle SDK's ad settings, which no registry serves. */
public class AdConfig {
	public void setIncentivized(boolean incentivized) {
	}
}
