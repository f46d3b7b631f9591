package com.igaworks;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the IGAWorks analytics SDK, which no registry serves: each call writes one log line. */
public class IgawCommon {
	public static void startSession(Activity activity) {
		Log.i("IgawCommon", "startSession(" + activity.getLocalClassName() + ")");
	}

	public static void endSession() {
		Log.i("IgawCommon", "endSession()");
	}
}
