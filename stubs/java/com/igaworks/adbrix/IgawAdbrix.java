package com.igaworks.adbrix;

import android.util.Log;

/** Stand-in for the IGAWorks Adbrix SDK, which no registry serves: each call writes one log line. */
public class IgawAdbrix {
	public static void firstTimeExperience(String name) {
		Log.i("IgawAdbrix", "firstTimeExperience(" + name + ")");
	}

	public static void retention(String name) {
		Log.i("IgawAdbrix", "retention(" + name + ")");
	}

	public static void buy(String name) {
		Log.i("IgawAdbrix", "buy(" + name + ")");
	}
}
