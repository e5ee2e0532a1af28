/*
 * Keeps one refresh alarm per widget size, each aimed at the matching provider's UPDATE broadcast.
 * scheduleUpdate and clearUpdate first store the size in the static widgetSize, and getAlarmIntent
 * then reads it to pick the provider, so those two steps must stay in that order. getNextRun takes
 * the alarm time from the Day's upcoming moon events or the next midnight.
 */
package com.belbenex.moonworx.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belbenex.moonworx.objects.Day;

import java.util.Arrays;

import org.joda.time.DateTime;

public class Scheduler
{
  /**
   * Shared static state: the last size passed to scheduleUpdate or clearUpdate decides which
   * provider getAlarmIntent targets.
   */
  static int widgetSize;

  public static void scheduleUpdate(Context context, Day day, int size)
  {
    widgetSize = size;

    // The same PendingIntent is used for cancel and set, so each size keeps one pending alarm; RTC
    // does not wake a sleeping device, so delivery waits for the next wake-up.
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent intent = getAlarmIntent(context);

    // Cancel an existing intent
    alarmManager.cancel(intent);

    // Schedule a new one
    long nextRun = getNextRun(day);
    alarmManager.set(AlarmManager.RTC, nextRun, intent);
  }

  private static PendingIntent getAlarmIntent(Context context)
  {
    Intent intent = null;
    // Sizes other than 1 to 3 leave intent null.
    switch(widgetSize)
    {
      case 1:
        intent = new Intent(context, WidgetProviderSmall.class);
        intent.setAction(WidgetProviderSmall.UPDATE);
        break;
      case 2:
        intent = new Intent(context, WidgetProviderMedium.class);
        intent.setAction(WidgetProviderMedium.UPDATE);
        break;
      case 3:
        intent = new Intent(context, WidgetProviderLarge.class);
        intent.setAction(WidgetProviderLarge.UPDATE);
        break;
    }

    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }

  public static void clearUpdate(Context context, int size)
  {
    widgetSize = size;
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    try
    {
      // Any NullPointerException raised while building or cancelling the intent is ignored.
      alarmManager.cancel(getAlarmIntent(context));
    }
    catch (NullPointerException npe)
    {
    }
  }

  public static long getNextRun(Day day)
  {
    DateTime [] alarmTimes = new DateTime[5];

    // Start of tomorrow in the default time zone; it is always later than now, so the loop below
    // stops at the last index at the latest.
    DateTime midnight = DateTime.now().plusDays(1).withTime(0,0,0,0);

    alarmTimes[0] = day.getDtMoonPhaseCurrent();
    alarmTimes[1] = day.getDtMoonPhaseNext();
    alarmTimes[2] = day.getDtSignNext();
    alarmTimes[3] = day.getDtVocStart();
    alarmTimes[4] = midnight;

    Arrays.sort(alarmTimes);

    // First of the sorted times that is not yet in the past
    DateTime nextDate = new DateTime(alarmTimes[0].plusSeconds(1));
    int i = 0;
    // Each candidate gets one extra second so the refresh lands just after the event. For example,
    // at 14:00 with sorted times 03:00, 16:30, 22:10 and midnight, the result is 16:30:01.
    while(nextDate.isBefore(DateTime.now()))
    {
      i++;
      nextDate = alarmTimes[i].plusSeconds(1);
    }

    return nextDate.getMillis();
  }
}
