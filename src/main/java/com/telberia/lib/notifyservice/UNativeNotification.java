package com.telberia.lib.notifyservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telberia.lib.notifyservice.xml.XMLSettings;

import java.util.Calendar;

public class UNativeNotification
{
  private static UNativeNotification mInstance;

  private UNativeNotification()
  {
  }

  /**
   * The instance is created on first use with no locking.
   */
  public static UNativeNotification getInstance()
  {
    if (mInstance == null)
      mInstance = new UNativeNotification();
    return mInstance;
  }

  /**
   * Saves the notification contents, then schedules a repeating alarm that starts NotifyService.
   * The time value is both the first delay and the repeat interval in milliseconds: with 3600000,
   * the first notification comes an hour after the call and then hourly. Always returns 0.
   */
  public int showNotification(Context context, long time, int id, String title, String text, String unityPackage, String unityActivity, String channelId, String channelName)
  {
    // One fixed set of keys holds the contents, so each call overwrites the last. An alarm that is
    // already scheduled will show the newest values when it fires.
    XMLSettings.savePreferences(context, "KEY_NATIVE_LIB_ID", id);
    XMLSettings.savePreferences(context, "KEY_NATIVE_LIB_TITLE", title);
    XMLSettings.savePreferences(context, "KEY_NATIVE_LIB_TEXT", text);
    XMLSettings.savePreferences(context, "KEY_NATIVE_LIB_UNITY_PACKAGE", unityPackage);
    XMLSettings.savePreferences(context, "KEY_NATIVE_LIB_UNITY_ACTIVITY", unityActivity);
    XMLSettings.savePreferences(context, "KEY_NATIVE_LIB_CHANNEL_ID", channelId);
    XMLSettings.savePreferences(context, "KEY_NATIVE_LIB_CHANNEL_NAME", channelName);
    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    // Same component and request code on every call, so a new call replaces the earlier alarm.
    PendingIntent alarmSender = PendingIntent.getService(context, 0, new Intent(context, NotifyService.class), 0);
    // First fires one interval from now, then repeats every interval (milliseconds)
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
      .getInstance().getTimeInMillis() + time, time, alarmSender);
    return 0;
  }

  public int stopNotificationService(Context context)
  {
    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    // Builds an equal pending intent with the same component and request code 0, so cancel matches
    // the alarm set in showNotification. Saved preferences are left as they are.
    PendingIntent alarmSender = PendingIntent.getService(context, 0, new Intent(context, NotifyService.class), 0);
    alarmManager.cancel(alarmSender);
    return 0;
  }
}
