package com.valmenix.Library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valmenix.pwe.GameActivity;

import java.io.IOException;

public class GcmHelper {
	
	/**
	 * GCM sender ID (the project number from the API Console).
	 */
	protected static final String 	SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Tag used on log messages.
	 */
	protected static final String 	TAG = "Google Cloud Messaging Helper";
	
	protected static final String 	PROPERTY_REG_ID = "com.ftt.plantswar2gl";
	
	/**
	 * Play service를 받아오는 리퀘스트 타입
	 */
	private final static int 		PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	protected GoogleCloudMessaging 	_gcm;
	protected Activity				_activity;
	protected String				_regId;
	
	public GcmHelper(Activity activity) {
		this._activity = activity;
		if (checkPlayServices()) {
			_gcm = GoogleCloudMessaging.getInstance(_activity);
			_regId = getRegistrationId();
			if (TextUtils.isEmpty(_regId)){
				registerInBackground();
			} else {
				sendRegistrationIdToBackend();
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, _activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else {
				Log.i("GameActivity", "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * 
	 * @return
	 * 		registration ID, or empty string if there is no existing registration ID.
	 */
	private String getRegistrationId() {
		SharedPreferences prefs = getGCMPreferences(_activity);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(String.valueOf(getAppVersion()), Integer.MIN_VALUE);
		int currentVersion = getAppVersion(_activity);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}	
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (_gcm == null) {
						_gcm = GoogleCloudMessaging.getInstance(_activity.getApplicationContext());
					}
					_regId = _gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + _regId;
					storeRegistrationId(_regId);
					sendRegistrationIdToBackend();
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, msg);
			}
		}.execute(null, null, null);
	}
	
	private void sendRegistrationIdToBackend() {
		nativeSetPushToken(_regId);
	}	
	
	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences(_activity);
		int appVersion = getAppVersion(_activity);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(String.valueOf(getAppVersion()), appVersion);
		editor.commit();
	}
	
	private SharedPreferences getGCMPreferences(Context context) {
		return _activity.getSharedPreferences(GameActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}	

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}		
	
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = _activity.getPackageManager()
					.getPackageInfo(_activity.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}	
	
	private native void							nativeSetPushToken(String str);
}
