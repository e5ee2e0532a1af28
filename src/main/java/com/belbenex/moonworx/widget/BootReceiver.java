/*
 * Re-arms the widget refresh alarms whenever this receiver gets a broadcast. It checks the small,
 * medium and large providers in turn. For each one with at least one placed widget, it computes
 * today's Day from Moon and hands it to Scheduler with that provider's size code 1, 2 or 3.
 */
package com.belbenex.moonworx.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belbenex.moonworx.objects.Day;
import com.belbenex.moonworx.objects.Moon;

import org.joda.time.DateTime;

public class BootReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    AppWidgetManager appWidgeManager = AppWidgetManager.getInstance(context);

    int[] smallWidgetIds = appWidgeManager.getAppWidgetIds(new ComponentName(context, WidgetProviderSmall.class));
    scheduleUpdateIfPlaced(smallWidgetIds, context, 1);
    int[] medWidgetIds = appWidgeManager.getAppWidgetIds(new ComponentName(context, WidgetProviderMedium.class));
    scheduleUpdateIfPlaced(medWidgetIds, context, 2);
    int[] lgWidgetIds = appWidgeManager.getAppWidgetIds(new ComponentName(context, WidgetProviderLarge.class));
    scheduleUpdateIfPlaced(lgWidgetIds, context, 3);
  }

  private void scheduleUpdateIfPlaced(int[] widgetIds, Context context, int size)
  {
    // An empty id array means no widget of that size is placed, so no alarm is set for that size.
    if (widgetIds.length > 0)
    {
      Moon moon = new Moon(context);
      Day day = moon.getDayForOneDate(DateTime.now());
      Scheduler.scheduleUpdate(context, day, size);
    }
  }
}
