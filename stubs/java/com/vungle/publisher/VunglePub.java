package com.vungle.publisher;

import android.content.Context;

/**
 * Stand-in for the Vungle SDK, which no registry serves: there is no ad network here, so no ad is
 * playable unless a test sets adReady. A playable ad plays as a completed view and is used up.
 */
public class VunglePub {
	public static boolean adReady = false;
	private static final VunglePub instance = new VunglePub();
	private EventListener[] listeners = {};

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners = eventListeners;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public boolean isAdPlayable() {
		return adReady;
	}

	public void playAd(AdConfig config) {
		if (!adReady) {
			return;
		}
		adReady = false;
		for (EventListener listener : listeners) {
			listener.onAdStart();
			listener.onVideoView(true, 30000, 30000);
			listener.onAdEnd(true);
		}
	}
}
