package com.telberia.lib.notifyservice.xml;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the notification's values in the app's SharedPreferences (an XML file), so that what
 * UNativeNotification saves is what NotifyService reads on a later alarm.
 */
public class XMLSettings
{
  private static final String PREFERENCES_NAME = "com.telberia.lib.notifyservice";

  private static SharedPreferences getPreferences(Context context)
  {
    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public static void savePreferences(Context context, String key, int value)
  {
    getPreferences(context).edit().putInt(key, value).commit();
  }

  public static void savePreferences(Context context, String key, String value)
  {
    getPreferences(context).edit().putString(key, value).commit();
  }

  public static String readPreferences(Context context, String key)
  {
    return getPreferences(context).getString(key, "");
  }

  public static int readDefaultPreferences(Context context, String key, int defaultValue)
  {
    return getPreferences(context).getInt(key, defaultValue);
  }
}
