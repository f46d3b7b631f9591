/*
 * Checks what native code hears from the activity, the GL view and its renderer, reading the lines
 * logged under "native". It covers the startup facts handed to native code, resize and frame
 * steps, touch events and the lifecycle, plus the analytics session calls.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class GameActivityTest extends GameTestBase {
	@Test
	public void startHandsNativeTheDeviceFacts() {
		// Each row holds the locale qualifiers, then the country code and language code native
		// code must get.
		String[][] cases = { { "ko-rKR", "1", "1" }, { "en-rUS", "2", "2" }, { "zh-rTW", "5", "5" } };
		for (String[] c : cases) {
			ShadowLog.clear();
			RuntimeEnvironment.setQualifiers(c[0]);
			ApplicationInfo info = start().getApplicationInfo();
			// The locale is the failure message, and only the first four native lines are
			// compared: init with the app's source and data directories, then country, language
			// and version 1.0.
			assertEquals(c[0], Arrays.asList("nativeDefaultInit(" + info.sourceDir + ", " + info.dataDir + ")",
					"nativeSetCountryCode(" + c[1] + ")", "nativeSetLanguageCode(" + c[2] + ")", "nativeSetVersion(1.0)"),
					natives().subList(0, 4));
		}
	}

	@Test
	public void portraitChangeResizesOnceThenStepsAndLandscapeStops() {
		GameRenderer renderer = start()._view._renderer;
		ShadowLog.clear();
		// Native code hears one portrait resize and one step in total; the second draw and the
		// landscape change add nothing.
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeDefaultResize(480, 800)", "nativeDefaultStep()"), natives());
	}

	@Test
	public void touchesReachNativeInOrderOnlyWhileResumed() {
		GameGLSurfaceView view = start()._view;
		ShadowLog.clear();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// A move with two pointers, ids 0 and 1.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, new int[] { 0, 1 },
				new MotionEvent.PointerCoords[] { point(11, 21), point(30, 40) }, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
		// Each event is framed by TouchStart and TouchEnd, with one Touch line per pointer in
		// pointer order.
		assertEquals(Arrays.asList("nativeDefaultTouchStart(0)", "nativeDefaultTouch(10.0, 20.0)", "nativeDefaultTouchEnd()",
				"nativeDefaultTouchStart(1)", "nativeDefaultTouch(11.0, 21.0)", "nativeDefaultTouch(30.0, 40.0)",
				"nativeDefaultTouchEnd()", "nativeDefaultTouchStart(2)", "nativeDefaultTouch(12.0, 22.0)",
				"nativeDefaultTouchEnd()"), natives());

		// After pause, enableTouch is false, so the same down event no longer reaches native code.
		controller.pause();
		ShadowLog.clear();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertTrue(natives().isEmpty());
	}

	private static MotionEvent.PointerCoords point(float x, float y) {
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		return coords;
	}

	@Test
	public void lifecycleReachesNativeAndTheAnalyticsSession() {
		start();
		ShadowLog.clear();
		controller.pause();
		controller.resume();
		activity.onBackPressed();
		// StaticPause adds a pause of its own, the pause before destroy adds another, and destroy
		// ends with Done; the session ends on pause, restarts on resume and ends again.
		GameGLSurfaceView.StaticPause();
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("nativeDefaultPause()", "nativeDefaultResume()", "nativeDefaultBack()",
				"nativeDefaultPause()", "nativeDefaultPause()", "nativeDefaultDone()"), natives());
		assertEquals(Arrays.asList("endSession()", "startSession(GameActivity)", "endSession()"), logged("IgawCommon"));
	}
}
