package com.vungle.publisher;

/** Stand-in for the Vungle SDK's listener, which no registry serves. */
public interface EventListener {
	void onAdPlayableChanged(boolean playable);

	void onAdStart();

	void onAdUnavailable(String reason);

	void onAdEnd(boolean clicked);

	void onVideoView(boolean completed, int watchedMillis, int videoMillis);
}
