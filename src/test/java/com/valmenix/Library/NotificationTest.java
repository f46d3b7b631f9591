/*
 * Covers local notifications scheduled through AlarmManager, push registration, and push messages
 * passing through GcmBroadcastReceiver and GcmIntentService. Checks read the shadow alarm and
 * notification managers and the lines native code logs.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.valmenix.pwe.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class NotificationTest extends GameTestBase {
	/**
	 * Requires exactly one posted notification whose tap intent opens GameActivity.
	 */
	private Notification onlyNotification() {
		List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		return n;
	}

	@Test
	public void localNotificationReplacesFiresAndIsCancelledOnResume() throws Exception {
		start();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		long now = System.currentTimeMillis();
		activity._notification.SetLocalNotification("Old", "old", 60);
		activity._notification.SetLocalNotification("Energy", "Your energy is full", 3600);
		// The second call replaced the first, leaving a single alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		// The alarm is due 3600 × 1000 = 3,600,000 ms after now, allowing 5 s for time elapsed
		// during the test.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 3600 * 1000L) < 5000);

		// Fires the alarm's PendingIntent by hand, and idle() lets the main looper post the
		// notification.
		alarm.operation.send();
		idle();
		Notification n = onlyNotification();
		assertEquals("Energy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		activity._notification.SetLocalNotification("Energy", "Your energy is full", 3600);
		controller.pause().resume();
		// Resuming cancels the pending local alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void pushRegistrationNeedsPlayServicesAndReusesTheStoredToken() throws Exception {
		start();
		// Without the Play Services package a dialog is shown and no push token reaches native
		// code.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(natives().stream().noneMatch(line -> line.startsWith("nativeSetPushToken")));

		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Once the package is installed, a new start registers and hands a token to native code.
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		start();
		String token = awaitNative("nativeSetPushToken(");
		ShadowLog.clear();
		start();
		// A third start hands over the same token again.
		assertEquals(token, awaitNative("nativeSetPushToken("));
	}

	@Test
	public void pushMessageIsPostedAndSendErrorIsNot() {
		start();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "Sale").putExtra("alert", "Gems half price").putExtra("badge", 3);
		// The receiver starts GcmIntentService with a copy of the broadcast, and the test then
		// builds the service and handles that intent itself.
		activity.sendBroadcast(push);
		idle();
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
		service.onHandleIntent(started);
		Notification n = onlyNotification();
		assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Gems half price", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The badge extra becomes the notification's number.
		assertEquals(3, n.number);

		activity.getSystemService(NotificationManager.class).cancelAll();
		// A message of type send_error posts nothing.
		service.onHandleIntent(new Intent(push).putExtra("message_type", "send_error"));
		assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}
}
