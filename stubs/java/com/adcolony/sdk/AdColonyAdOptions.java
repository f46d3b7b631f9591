package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's ad options, which no registry serves. */
public class AdColonyAdOptions {
	public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
		return this;
	}

	public AdColonyAdOptions enableResultsDialog(boolean enable) {
		return this;
	}
}
