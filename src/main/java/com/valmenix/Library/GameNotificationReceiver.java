/*
 * Posts a notification when a scheduled alarm fires. It uses the title, message and ID extras
 * written by GameNotificationManager, and tapping the notification opens GameActivity, resolved
 * from the app's package name. A notification is posted only on API levels above Honeycomb. Any
 * exception, such as the class not being found, is printed and the broadcast is otherwise ignored.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valmenix.pwe.R;

public class GameNotificationReceiver extends BroadcastReceiver {
	@SuppressLint({"NewApi", "SimpleDateFormat"})
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void onReceive(Context context, Intent intent) {
    	System.out.println("Noti receive!!");
    	String apname = context.getString(R.string.app_name);
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        // Defaults to 0 when the extra is missing; posting with an existing ID replaces that
        // notification.
        int notiId = intent.getIntExtra("id",0);
        
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Class targetClass;
        try {
        	// Needs a class named GameActivity in the package returned by getPackageName(),
        	// otherwise the catch below handles the failure.
        	targetClass = Class.forName(context.getPackageName() + ".GameActivity");
            Intent notificationIntent = new Intent(context, targetClass);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
 
            if(pIntent != null) {
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setSmallIcon(R.drawable.push_icon);
                    builder.setTicker(apname);
                    builder.setContentTitle(title);
                    builder.setContentText(msg);
                    builder.setAutoCancel(true);
                    builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
                    builder.setContentIntent(pIntent);
                    // build() exists from Jelly Bean onward; older levels fall back to
                    // getNotification().
                    nm.notify(notiId, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
                }
            }
        } catch(Exception e) {
        	System.out.println(e.toString());
        }
    }
}
