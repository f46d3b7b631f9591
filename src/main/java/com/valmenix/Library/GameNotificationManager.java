/*
 * Schedules local notifications as AlarmManager broadcasts to GameNotificationReceiver. The number
 * of scheduled alarms is kept in SharedPreferences so they can be cancelled after a restart.
 * InitLocalNotification loads that count, cancels each alarm and shown notification from 0 to
 * count-1, and resets the count to zero. It runs from the constructor, from Resume, and at the
 * start of every SetLocalNotification. As a result, this class leaves at most one alarm pending,
 * always with request code and ID 0.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class GameNotificationManager {
	public Activity _activity;
	public int _notiCount = 0;

    public static final String INTENT_ACTION = "valmenix.intent.action.LOCAL_NOTIFICATION";
    public static final String INTENT_MESSAGE = "msg";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_ID = "id";
    
    public GameNotificationManager(final Activity activity, boolean local) {
    	_activity = activity;
		InitLocalNotification();
		nativeNotificationManagerInit();
    }
    
	public void InitLocalNotification() {
		LoadNotification();
		Intent intent = new Intent(_activity.getApplicationContext(), GameNotificationReceiver.class);
        AlarmManager am = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
        
        for (int i=0;i<_notiCount;i++)
        {
            try {
                // Flags 0 with the same request code and receiver class matches the PendingIntent
                // made in SetLocalNotification, because extras are ignored when matching, so
                // cancel removes that alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity.getApplicationContext(), i, intent, 0);
                am.cancel(pendingIntent);
        		NotificationManager nm = (NotificationManager)_activity.getSystemService(Context.NOTIFICATION_SERVICE);
        		nm.cancel(i);
            } catch (Exception e) {
                System.out.println("AlarmManager update was not canceled. " + e.toString());
            }
        }
        
		// Only the in-memory count is reset; the stored value stays until SaveNotification writes
		// a new one.
		_notiCount = 0;
	}
	
    public void SetLocalNotification(String title, String text, int sec) {
    	InitLocalNotification();
    	System.out.println("Set Noti : "+text+"("+sec+")");
        Intent intent;
        PendingIntent pIntent;
        intent = new Intent(_activity.getApplicationContext(), GameNotificationReceiver.class);
        intent.putExtra(INTENT_ID, _notiCount);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_MESSAGE, text);
        // Request code and ID extra are both the current count, which is 0 after the reset above,
        // so the next InitLocalNotification cancels this alarm.
        pIntent = PendingIntent.getBroadcast(_activity.getApplicationContext(), _notiCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Wall-clock time sec seconds from now. For example, sec 3600 fires one hour ahead, and
        // RTC_WAKEUP wakes the device for it.
        calendar.add(Calendar.SECOND, sec);
        AlarmManager am = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
		_notiCount = _notiCount+1;
        
        SaveNotification();
    }
    
    public void SaveNotification() {
		SharedPreferences pref = _activity.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Local", _notiCount);
		editor.commit();
	}
	
	private void LoadNotification() {
		SharedPreferences pref = _activity.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
		_notiCount = pref.getInt("Local", 0);
	}
    
    public void Resume() {
    	InitLocalNotification();
    }
    
    public void Pause() {
    }
    
    private native void nativeNotificationManagerData(String imei, String id);
    private native void nativeNotificationManagerInit();
}
