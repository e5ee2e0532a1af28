/*
 * Large home-screen widget showing the day's moon phase and sign, void-of-course state, element
 * and food hints, moon and sun rise and set times, and a week grid. Each broadcast first applies
 * the app language, prepares the database and loads the grid days into the static fields gridDays
 * and day, with index 3 of the list as the featured day. An UPDATE broadcast then repaints every
 * placed widget, while the tap actions show a toast about that day. Every repaint re-arms
 * Scheduler for size 3, whose alarm later sends UPDATE back here, so the widget keeps refreshing
 * itself.
 */
package com.belbenex.moonworx.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.DataBase;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.objects.Day;

import java.io.IOException;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WidgetProviderLarge extends AppWidgetProvider
{
  /**
   * Action strings for the image taps; onReceive compares the incoming action against them to
   * choose a toast.
   */
  public static String MOON_TODAY = "android.intent.action.MOON_TODAY";
  public static String ELEMENT = "android.intent.action.ELEMENT";
  public static String QUALITIES = "android.intent.action.QUALITIES";
  public static String FRUITS = "android.intent.action.FRUITS";
  public static String FOOD = "android.intent.action.FOOD";
  public static String VOC = "android.intent.action.VOC";
  public static String UPDATE = "android.intent.action.UPDATE";

  /**
   * Static so the static updateAppWidget and the instance callbacks share the days last loaded by
   * any call.
   */
  private static ArrayList<Day> gridDays;
  private static Day day;

  /**
   * Size code passed to Scheduler, which maps 3 to this provider's UPDATE action.
   */
  public static int widgetSize = 3;

  @Override
  public void onUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds)
  {
    for (int i : widgetIds)
    {
      updateAppWidget(context, widgetManager, i);
    }
  }

  static void updateAppWidget(Context context, AppWidgetManager widgetManager, int widgetId)
  {
    gridDays = WidgetWeekGrid.getDays(context);
    // The list needs at least four entries; index 3 is the day the widget features.
    day = gridDays.get(3);

    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_large);

    // Launch the app and set the click intents
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    // Targets Start by its full class name rather than deriving it from the package name.
    intent.setComponent(new ComponentName(context.getPackageName(), "com.belbenex.moonworx.activities.Start"));
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.layout, pendingIntent);
    views.setOnClickPendingIntent(R.id.imageSign, getPendingSelfIntent(context, MOON_TODAY));
    views.setOnClickPendingIntent(R.id.imageMoon, getPendingSelfIntent(context, MOON_TODAY));
    views.setOnClickPendingIntent(R.id.imageAscDesc, getPendingSelfIntent(context, MOON_TODAY));
    views.setOnClickPendingIntent(R.id.imageVoc, getPendingSelfIntent(context, VOC));
    views.setOnClickPendingIntent(R.id.imageElement, getPendingSelfIntent(context, ELEMENT));
    views.setOnClickPendingIntent(R.id.imageQuality, getPendingSelfIntent(context, QUALITIES));
    views.setOnClickPendingIntent(R.id.imageFruits, getPendingSelfIntent(context, FRUITS));
    views.setOnClickPendingIntent(R.id.imageFood, getPendingSelfIntent(context, FOOD));
    // The void-of-course icon and its text are shown or hidden together.
    if (day.isVoidOfCourse())
    {
      views.setViewVisibility(R.id.imageVoc, View.VISIBLE);
      views.setTextViewText(R.id.voc, " \u2022 " + context.getString(R.string.void_of_course));
      views.setViewVisibility(R.id.voc, View.VISIBLE);
    }
    else
    {
      views.setViewVisibility(R.id.imageVoc, View.GONE);
      views.setViewVisibility(R.id.voc, View.GONE);
    }

    views.setTextViewText(R.id.signNow, day.getStrPhaseCurrent() + " in " + day.getStrSignNow());
    views.setTextViewText(R.id.asc_desc, context.getString(Functions.getAscDesc(day.geteSignNow())));
    // The sign-change time is formatted with the day's date pattern and time pattern joined by ",
    // ".
    views.setTextViewText(R.id.signChange, context.getString(R.string.signChangeText, day.getStrSignNext(), day.getDtSignNext().toString(day.getSdf() + ", " + day.getStf())));

    int[] resMoons = day.getMoonImages();
    views.setImageViewResource(R.id.imageSign, day.getImgSignNow());
    // Index 2 of the moon image array is the image shown here.
    views.setImageViewResource(R.id.imageMoon, resMoons[2]);
    views.setImageViewResource(R.id.imageAscDesc, Functions.getImgAscDesc(day.geteSignNow()));
    views.setImageViewResource(R.id.imageElement, day.getElementImg());
    views.setImageViewResource(R.id.imageQuality, day.getQualityImg());
    views.setImageViewResource(R.id.imageFruits, day.getFruitsImg());
    views.setImageViewResource(R.id.imageFood, day.getFoodImg());

    // Moon RiseSet
    views.setTextViewText(R.id.txt_moon, context.getString(R.string.moon));
    views.setTextViewText(R.id.moonRiseSet, day.getStrMoonRiseSet());

    // Sun RiseSet
    views.setTextViewText(R.id.txt_sun, context.getString(R.string.sun));
    views.setTextViewText(R.id.sunRiseSet, day.getStrSunRiseSet());

    // Empties gridWeek so the rows WidgetWeekGrid adds are its only children.
    views.removeAllViews(R.id.gridWeek);
    WidgetWeekGrid.setWeekGrid(views, context, gridDays);

    widgetManager.updateAppWidget(widgetId, views);
    // Called once per widget id; each call cancels and replaces the single size-3 alarm, so one
    // alarm remains, timed from this day.
    Scheduler.scheduleUpdate(context, day, widgetSize);
  }

  /**
   * Refreshes every placed instance of this provider, found by class name, through the public
   * onUpdate.
   */
  private void onUpdate(Context context)
  {
    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
    ComponentName widgetComponentName = new ComponentName(context.getPackageName(), getClass().getName());

    int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponentName);
    onUpdate(context, widgetManager, widgetIds);
  }

  @Override
  public void onEnabled(Context context)
  {
    // day is already loaded here, because onReceive sets it before the base class dispatches
    // onEnabled.
    Scheduler.scheduleUpdate(context, day, widgetSize);
  }

  @Override
  public void onDisabled(Context context)
  {
    // Runs when the last large widget is removed and cancels the size-3 alarm.
    Scheduler.clearUpdate(context, widgetSize);
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    updateLanguage(context);

    DataBase myDataBase = DataBase.getInstance(context);
    try
    {
      myDataBase.createDataBase();
    }
    catch (IOException ioe) { throw new Error("Unable to create database"); }

    // Reloaded on every broadcast so the toasts and callbacks below use current data.
    gridDays = WidgetWeekGrid.getDays(context);
    day = gridDays.get(3);

    // UPDATE comes from the Scheduler alarm; the other actions come from the image taps set in
    // updateAppWidget.
    if (UPDATE.equals(intent.getAction()))
    {
      onUpdate(context);
    }
    else if (MOON_TODAY.equals(intent.getAction()))
    {
      Toast.makeText(context, day.getStrPhaseCurrent() + " in " + day.getStrSignNow() + ", " + context.getString(Functions.getAscDesc(day.geteSignNow())), Toast.LENGTH_SHORT).show();
    }
    else if (VOC.equals(intent.getAction()))
    {
      Toast.makeText(context, context.getString(R.string.void_of_course), Toast.LENGTH_SHORT).show();
    }
    else if (ELEMENT.equals(intent.getAction()))
    {
      Toast.makeText(context, day.getStrElement(), Toast.LENGTH_SHORT).show();
    }
    else if (QUALITIES.equals(intent.getAction()))
    {
      Toast.makeText(context, day.getStrDayElement(), Toast.LENGTH_SHORT).show();
    }
    else if (FRUITS.equals(intent.getAction()))
    {
      Toast.makeText(context, day.getStrPlantElement(), Toast.LENGTH_SHORT).show();
    }
    else if (FOOD.equals(intent.getAction()))
    {
      Toast.makeText(context, day.getStrFoodElement(), Toast.LENGTH_SHORT).show();
    }

    // Called after the days are loaded, so standard widget callbacks such as onUpdate and
    // onEnabled find day set.
    super.onReceive(context, intent);
  }

  private static PendingIntent getPendingSelfIntent(Context context, String action, String... params)
  {
    Intent intent = new Intent(context, WidgetProviderSmall.class);
    intent.setAction(action);
    // Request code 0 is shared by all tap intents; only the action tells them apart, and
    // FLAG_UPDATE_CURRENT refreshes an existing match.
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private void updateLanguage(Context context)
  {
    LanguageHelper languageHelper = new LanguageHelper();
    Configuration newConfig = languageHelper.setLanguage(context);
    context.getResources().updateConfiguration(newConfig, null);
  }

  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
  {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
  }
}
