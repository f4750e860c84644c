package com.telberia.lib.notifyservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Stands in for the Unity game, which is not part of this project: it makes the game's calls
 * through the Java bridge, and Robolectric plays Android firing the alarm. Run with
 * mvn -q test -Dtest=UnityCallerExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCallerExample
{
  @Test
  public void run()
  {
    Application context = RuntimeEnvironment.getApplication();
    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    // The game's part
    UNativeNotification.getInstance().showNotification(context, 3600000, 42, "Daily reward", "Come back and play!", context.getPackageName(), "com.unity3d.player.UnityPlayerActivity", "reminders", "Reminders");
    ScheduledAlarm alarm = shadowOf(alarmManager).getScheduledAlarms().get(0);
    System.out.println("Alarm set: first at " + new Date(alarm.getTriggerAtMs()) + ", then every " + alarm.getIntervalMs() + " ms");

    // Android's part: the alarm fires and starts the service from its saved intent
    Intent intent = shadowOf(alarm.operation).getSavedIntent();
    Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
    for (StatusBarNotification posted : notificationManager.getActiveNotifications())
    {
      Notification notification = posted.getNotification();
      System.out.println("Notification posted: id " + posted.getId() + ", title \"" + notification.extras.getString(Notification.EXTRA_TITLE) + "\", text \"" + notification.extras.getString(Notification.EXTRA_TEXT) + "\", channel " + notification.getChannelId() + ", tap opens " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().flattenToShortString());
    }

    // The game's part
    UNativeNotification.getInstance().stopNotificationService(context);
    System.out.println("Alarms left after stop: " + shadowOf(alarmManager).getScheduledAlarms().size());
  }
}
