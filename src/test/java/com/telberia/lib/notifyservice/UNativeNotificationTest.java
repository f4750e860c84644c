/*
 * Tests, under Robolectric, that UNativeNotification schedules a repeating wake-up alarm whose
 * saved intent targets NotifyService, and that starting the service from that intent posts the
 * scheduled notification and stops the service. Each test drives the game-side calls through the
 * helpers here, then reads the shadowed AlarmManager and NotificationManager to check the result.
 * The service is never started by the alarm itself: fire starts it by hand from the intent the
 * alarm holds, as Android would.
 */
package com.telberia.lib.notifyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class UNativeNotificationTest
{
  private final Application context = RuntimeEnvironment.getApplication();
  private final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
  private final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

  /**
   * Always uses a 60000 ms interval and derives the channel from the id, so id 7 gives channel
   * "channel_7" named "Channel 7", which the posting test checks.
   */
  private void schedule(int id, String title, String text)
  {
    UNativeNotification.getInstance().showNotification(context, 60000, id, title, text, "com.example.game", "com.example.game.MainActivity", "channel_" + id, "Channel " + id);
  }

  /**
   * Fails the test unless exactly one alarm is scheduled, so a schedule that adds an alarm instead
   * of replacing one is caught here.
   */
  private ScheduledAlarm onlyAlarm()
  {
    List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
    assertEquals(1, alarms.size());
    return alarms.get(0);
  }

  /** Android's part: the alarm fires and starts the service from its saved intent. */
  private NotifyService fire(Intent intent)
  {
    // Runs onCreate and then onStartCommand with flags 0 and start id 1, as one alarm delivery
    // would.
    return Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1).get();
  }

  @Test
  public void scheduleSetsRepeatingAlarmForNotifyService()
  {
    // Reading the clock before and after bounds the trigger time: with before 1000 and after 1005,
    // the trigger must fall in 61000 to 61005.
    long before = Calendar.getInstance().getTimeInMillis();
    schedule(7, "Title", "Text");
    long after = Calendar.getInstance().getTimeInMillis();

    ScheduledAlarm alarm = onlyAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
    assertEquals(60000, alarm.getIntervalMs());
    Intent intent = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(new ComponentName(context, NotifyService.class), intent.getComponent());
    // A null result would mean the manifest declares no matching service, so the alarm could not
    // start it.
    assertNotNull(context.getPackageManager().resolveService(intent, 0));
  }

  @Test
  public void notifyPostsStoredNotificationAndStops()
  {
    schedule(7, "Title", "Text");
    NotifyService service = fire(shadowOf(onlyAlarm().operation).getSavedIntent());

    Notification notification = shadowOf(notificationManager).getNotification(7);
    assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("channel_7", notification.getChannelId());
    assertEquals("Channel 7", notificationManager.getNotificationChannel("channel_7").getName());
    assertEquals(R.drawable.notify_icon_small, notification.getSmallIcon().getResId());
    assertNotNull(notification.getLargeIcon());
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(new ComponentName("com.example.game", "com.example.game.MainActivity"), tap.getComponent());
    // Shows the service called stopSelf once the notification was posted.
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void stopLeavesNoAlarm()
  {
    schedule(7, "Title", "Text");
    UNativeNotification.getInstance().stopNotificationService(context);
    assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
  }

  @Test
  public void secondScheduleReplacesFirst()
  {
    schedule(7, "Title", "Text");
    schedule(8, "New title", "New text");
    // Only the alarm from the second call may remain, and firing it must post id 8 alone.
    fire(shadowOf(onlyAlarm().operation).getSavedIntent());

    assertEquals(1, shadowOf(notificationManager).size());
    assertEquals("New title", shadowOf(notificationManager).getNotification(8).extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void runWithNothingStoredPostsDefaultId()
  {
    // A bare intent with nothing scheduled still posts, under the id the service falls back to.
    fire(new Intent(context, NotifyService.class));
    assertNotNull(shadowOf(notificationManager).getNotification(172361723));
  }
}
