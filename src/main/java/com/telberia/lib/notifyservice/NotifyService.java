/*
 * Posts one notification built from settings saved earlier by the scheduler, then stops itself. An
 * alarm starts the service, and onStartCommand reads the id, title, text, target activity and
 * channel from preferences and passes them to showNotification. That method builds the
 * notification, registers the channel on newer platforms, posts it and calls stopSelf. The
 * preference keys here must match the ones UNativeNotification writes.
 */
package com.telberia.lib.notifyservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.telberia.lib.notifyservice.xml.XMLSettings;

public class NotifyService extends Service
{
  @Override
  public IBinder onBind(Intent intent)
  {
    // Returning null rejects binding, so the service is used only through start requests such as
    // the alarm.
    return null;
  }

  @Override
  public void onCreate()
  {
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  public void showNotification(int id, String title, String message, String unityPackage, String unityActivity, String channelId, String channelName)
  {
    NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    Intent intent = new Intent();
    intent.setClassName(unityPackage, unityActivity);
    // FLAG_ONE_SHOT lets this pending intent be sent only once, which is enough because the
    // notification cancels itself when tapped.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    // Both icons are looked up by name in this app's package at run time, so drawables named
    // notify_icon_small and notify_icon_large must be packaged.
    Notification.Builder builder = new Notification.Builder(this).setSmallIcon(getResources().getIdentifier("notify_icon_small", "drawable", getPackageName())).setLargeIcon(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("notify_icon_large", "drawable", getPackageName()))).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).setAutoCancel(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // On API 26 and later the channel must exist before notify.
      NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
      // Creating a channel whose ID already exists does not add a duplicate, so repeating this on
      // every post is harmless.
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      manager.createNotificationChannel(channel);
      builder.setChannelId(channelId);
    }
    // Each post reuses the stored id, so it replaces the previous notification instead of adding
    // another.
    manager.notify(id, builder.build());
    stopSelf();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // The stored id falls back to 172361723 when none has been saved.
    int id = XMLSettings.readDefaultPreferences(this, "KEY_NATIVE_LIB_ID", 172361723);
    String title = XMLSettings.readPreferences(this, "KEY_NATIVE_LIB_TITLE");
    String text = XMLSettings.readPreferences(this, "KEY_NATIVE_LIB_TEXT");
    String unityPackage = XMLSettings.readPreferences(this, "KEY_NATIVE_LIB_UNITY_PACKAGE");
    String unityActivity = XMLSettings.readPreferences(this, "KEY_NATIVE_LIB_UNITY_ACTIVITY");
    String channelId = XMLSettings.readPreferences(this, "KEY_NATIVE_LIB_CHANNEL_ID");
    String channelName = XMLSettings.readPreferences(this, "KEY_NATIVE_LIB_CHANNEL_NAME");
    showNotification(id, title, text, unityPackage, unityActivity, channelId, channelName);
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    return super.onUnbind(intent);
  }
}
