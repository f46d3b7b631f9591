package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Naver community SDK, which no registry serves: each call writes one log line. */
public class Glink {
	public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
		Log.i("Glink", "init(" + clientId + ", " + cafeId + ")");
	}

	public static void initGlobal(Activity activity, String clientId, int cafeId, String channel) {
		Log.i("Glink", "initGlobal(" + clientId + ", " + cafeId + ")");
	}

	public static void setUseVideoRecord(Activity activity, boolean use) {
		Log.i("Glink", "setUseVideoRecord(" + use + ")");
	}

	public static void syncGameUserId(Activity activity, String userId) {
		Log.i("Glink", "syncGameUserId(" + userId + ")");
	}

	public static void startHome(Activity activity) {
		Log.i("Glink", "startHome()");
	}
}
