package com.valmenix.Library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmenix.pwe.GameActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts GameActivity as the launcher does and reads what native code and the SDKs heard. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	protected GameActivity start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** The lines logged under the tag: "native" for the native stand-in, or an SDK's class name. */
	protected static List<String> logged(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	protected static List<String> natives() {
		return logged("native");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until native code hears a line that starts with the prefix. */
	protected static String awaitNative(String prefix) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			for (String line : natives()) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("native never heard " + prefix + ": " + natives());
	}
}
