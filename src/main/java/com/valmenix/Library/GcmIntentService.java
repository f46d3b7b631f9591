/*
 * Handles incoming Google Cloud Messaging intents and turns ordinary message payloads into
 * status-bar notifications that open GameActivity. onHandleIntent runs on the IntentService worker
 * thread and sorts each intent by GCM message type. It logs send errors and deletion notices, and
 * passes only real messages to sendNotification. sendNotification copies the extras into a
 * NotiData kept in _data, then builds the notification. It uses the support-library builder below
 * Jelly Bean and the platform builder otherwise, and posts the result.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valmenix.pwe.GameActivity;
import com.valmenix.pwe.R;

public class GcmIntentService extends IntentService {
	
	  static final String PREF_PUSH_TIME = "push_time";
	  /**
	   * Five minutes in milliseconds: 1000 × 60 × 5 = 300000.
	   */
	  static final long PUSH_TIME = 1000*60*5;	  
	
	private static final String 		TAG = "Google Cloud Message Service";
	private NotiData					_data = null;
	
	private class NotiData
	{
	    int 			_badge = 0;
	    public String	_title = "";
	    public String 	_text = "";
	    public int 		_titleColor = -1;
	    public int 		_textColor = -1;
	    public String 	_sound = "";
	    
	    /**
	     * getStringExtra gives null for a missing key, so the "" defaults survive only when the
	     * intent itself is null. A missing badge becomes 0. The colour fields are never read from
	     * the intent and stay -1.
	     */
	    public NotiData(Intent intent)
	    {
	    	if (intent != null)
	    	{
		    	_title = intent.getStringExtra("title");
		    	_text = intent.getStringExtra("alert");		    	
		    	_sound = intent.getStringExtra("sound");
		    	_badge = intent.getIntExtra("badge", 0);
	    	}
	    	else
	    	{
	    		Log.e(TAG, "intent is null");
	    	}
	    }
	}	
	
	
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		// An intent with no extras produces no notification and no log line.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				System.out.println("MOC CGM Send error : " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				System.out.println("MOC CGM Deleted messages on server : " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				System.out.println("Push : " + extras.toString());
				sendNotification(intent);
			}
		}
	}
	
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	private boolean CustomNotification(NotiData data, PendingIntent pendingIntent, long time)
	{
		// Returns false, so both callers go on to the standard builder.
		return false;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendNotification(Intent intent) { 
		if (intent != null)
		{
			System.out.println("intent : " + intent.toString());
		
			_data = new NotiData(intent);
			
			// Build.VERSION.SDK holds the API level as a string, so it is parsed before being
			// compared with JELLY_BEAN (16).
			int sdkVer = Integer.parseInt(Build.VERSION.SDK);
			long time = System.currentTimeMillis();
			
			NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent that launches GameActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, GameActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
					
			// Apart from the builder class, the two branches set the same fields in the same
			// order.
			if (sdkVer < Build.VERSION_CODES.JELLY_BEAN)
			{
				if (CustomNotification(_data, pendingIntent, time) == false)
				{
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			
					builder.setSmallIcon(R.drawable.push_icon);
					builder.setTicker(_data._title);
					builder.setNumber(_data._badge);
					builder.setContentTitle(_data._title);
					builder.setContentText(_data._text);
					builder.setAutoCancel(true);		
					builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);	
					builder.setContentIntent(pendingIntent);
					
					// The millisecond clock cast to int keeps only its low 32 bits and serves as
					// the notification id. Pushes arriving at different milliseconds therefore get
					// separate entries instead of replacing one another.
					notiManager.notify((int)time, builder.build());
				}
			}
			else
			{
				if (CustomNotification(_data, pendingIntent, time) == false)
				{
					Notification.Builder builder = new Notification.Builder(this);
			
					builder.setSmallIcon(R.drawable.push_icon);
					builder.setTicker(_data._title);
					builder.setNumber(_data._badge);
					builder.setContentTitle(_data._title);
					builder.setContentText(_data._text);
					builder.setAutoCancel(true);		
					builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);	
					builder.setContentIntent(pendingIntent);
					
					notiManager.notify((int)time, builder.build());
				}
			}
		}
	}
}
