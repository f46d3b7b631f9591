/*
 * Launcher activity: loading the class loads the native "game" library, and onCreate builds the GL
 * view, helper objects, push registration and purchase manager in turn. The lifecycle callbacks
 * pass each state change on to those objects, while _resumed gates touch input. Back presses go to
 * the view, and activity results go to the purchase manager first.
 */
package com.valmenix.pwe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valmenix.Library.DefaultFunction;
import com.valmenix.Library.GameGLSurfaceView;
import com.valmenix.Library.GameNotificationManager;
import com.valmenix.Library.GcmHelper;
import com.valmenix.Library.InAppPurchaseManager;

/**
 * The launcher activity: loads the native game library, creates the Java side that serves it and
 * hands on the lifecycle, the back key and activity results.
 */
public class GameActivity extends Activity {
	static {
		// Runs once when the class loads, before any instance exists, so native methods can be
		// linked before onCreate calls into them.
		System.loadLibrary("game");
	}

	/**
	 * Pointed at each new instance in onCreate, so code without a Context can reach the current
	 * activity.
	 */
	public static GameActivity _thisActivity = null;

	public GameGLSurfaceView _view;
	public DefaultFunction _function;
	public GameNotificationManager _notification;
	public InAppPurchaseManager _purchase;
	private boolean _resumed = false;

	/** Touches reach native code only while the activity is resumed. */
	public boolean enableTouch() {
		return _resumed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_thisActivity = this;
		_view = new GameGLSurfaceView(this);
		setContentView(_view);
		_function = new DefaultFunction(this);
		_notification = new GameNotificationManager(this, true);
		// Not stored; only its construction runs here.
		new GcmHelper(this);
		_purchase = new InAppPurchaseManager(this);
		_purchase.Initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_view.onResume();
		_view.Resume();
		_function.Resume();
		_notification.Resume();
		// Set only after everything has resumed and cleared first in onPause, so touches stay off
		// throughout both transitions.
		_resumed = true;
	}

	@Override
	protected void onPause() {
		_resumed = false;
		_view.onPause();
		_view.Pause();
		_function.Pause();
		_notification.Pause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back does not finish the activity; the view handles it.
		_view.Back();
	}

	@Override
	protected void onDestroy() {
		_view.onDestroy();
		_function.Destroy();
		_purchase.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results the purchase manager declines go on to the default handling.
		if (!_purchase.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
