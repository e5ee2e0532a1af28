/*
 * Draws the small Moon widget for the current moment. updateAppWidget loads one Day for now, and
 * setView fills the sign, moon, asc/desc, void-of-course, element, quality, fruits and food icons
 * and asks Scheduler for the next refresh. Icon taps send broadcasts with the action constants
 * back to this class. onReceive applies the chosen language, creates the database, reloads the day
 * and shows a toast for the action before the base class dispatches the standard widget callbacks.
 * The static day is shared by all instances and ids; setView reads it, so it must be loaded first.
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
import com.belbenex.moonworx.objects.Moon;

import java.io.IOException;

import org.joda.time.DateTime;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WidgetProviderSmall extends AppWidgetProvider {

    /**
     * Written by updateAppWidget and onReceive and read by setView and onEnabled; all ids and
     * instances share this one value.
     */
    private static Day day;

    /**
     * Custom actions matched in onReceive: UPDATE redraws every small widget, and each of the
     * others picks one toast.
     */
    public static String MOON_TODAY = "android.intent.action.MOON_TODAY";
    public static String VOC = "android.intent.action.VOC";
    public static String ELEMENT = "android.intent.action.ELEMENT";
    public static String QUALITIES = "android.intent.action.QUALITIES";
    public static String FRUITS = "android.intent.action.FRUITS";
    public static String FOOD = "android.intent.action.FOOD";
    public static String UPDATE = "android.intent.action.UPDATE";

    /**
     * Key passed to both scheduleUpdate and clearUpdate; the medium provider uses 2.
     */
    public static int widgetSize = 1;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Loaded here rather than in setView, so setView draws whatever day this call stored.
        day = new Moon(context).getDayForOneDate(DateTime.now());

        setView(context, appWidgetManager, appWidgetId);
    }

    private static void setView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_small);

        // Activity intent
        Intent launchAppIntent = new Intent(Intent.ACTION_MAIN);
        launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        launchAppIntent.setComponent(new ComponentName(context.getPackageName(), "com.belbenex.moonworx.activities.Start"));
        // Only the imageLaunch icon opens the Start activity; every other icon below is bound to a
        // toast broadcast instead.
        PendingIntent pendingLaunchAppIntent = PendingIntent.getActivity(context, 0, launchAppIntent, 0);
        views.setOnClickPendingIntent(R.id.imageLaunch, pendingLaunchAppIntent);

        // Intents with different actions are not equal, so each action gets a distinct
        // PendingIntent despite the shared request code 0; FLAG_UPDATE_CURRENT reuses an existing
        // one.
        views.setOnClickPendingIntent(R.id.imageSign, getPendingSelfIntent(context, MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageMoon, getPendingSelfIntent(context, MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageAscDesc, getPendingSelfIntent(context, MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageVoc, getPendingSelfIntent(context, VOC));
        views.setOnClickPendingIntent(R.id.imageElement, getPendingSelfIntent(context, ELEMENT));
        views.setOnClickPendingIntent(R.id.imageQuality, getPendingSelfIntent(context, QUALITIES));
        views.setOnClickPendingIntent(R.id.imageFruits, getPendingSelfIntent(context, FRUITS));
        views.setOnClickPendingIntent(R.id.imageFood, getPendingSelfIntent(context, FOOD));

        int imgAscDesc = Functions.getImgAscDesc(day.geteSignNow());

        // hide image if not void-of-course
        if(day.isVoidOfCourse()) {
            views.setViewVisibility(R.id.imageVoc, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.imageVoc, View.GONE);
        }

        int[] moonImages = day.getMoonImages();
        views.setImageViewResource(R.id.imageSign, day.getImgSignNow());
        views.setImageViewResource(R.id.imageMoon, moonImages[2]);
        views.setImageViewResource(R.id.imageAscDesc, imgAscDesc);
        views.setImageViewResource(R.id.imageElement, day.getElementImg());
        views.setImageViewResource(R.id.imageQuality, day.getQualityImg());
        views.setImageViewResource(R.id.imageFruits, day.getFruitsImg());
        views.setImageViewResource(R.id.imageFood, day.getFoodImg());

        // The views replace the widget's content before Scheduler plans the next refresh from the
        // same day.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        Scheduler.scheduleUpdate(context, day, widgetSize);
    }

    private static PendingIntent getPendingSelfIntent(Context context, String action, String... params) {
        // Addresses this class with the given action, which onReceive compares against the
        // constants.
        Intent intent = new Intent(context, WidgetProviderSmall.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onEnabled(Context context) {
        // Schedules from the static day as it stands when the first small widget is placed.
        Scheduler.scheduleUpdate(context, day, widgetSize);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last small widget is removed and clears the refresh registered under this
        // size key.
        Scheduler.clearUpdate(context, widgetSize);
    }

    /**
     * Serves the custom UPDATE action: it finds every placed id of this provider class and redraws
     * each one.
     */
    private void onUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Applied before anything else so that toast texts and any redraw use the chosen language.
        updateLanguage(context);

        DataBase dataBase = DataBase.getInstance(context);
        // The database is created before a Day is loaded; an IOException becomes an Error that
        // ends the broadcast.
        try {
            dataBase.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        // Reloaded on each broadcast so that a toast describes the current moment; for UPDATE, the
        // update path loads the day again for each id.
        day = new Moon(context).getDayForOneDate(DateTime.now());

        // At most one branch runs; actions outside these fall through to super.onReceive alone.
        if(UPDATE.equals(intent.getAction())) {
            onUpdate(context);
        } else if(MOON_TODAY.equals(intent.getAction())){
            Toast.makeText(context, day.getStrPhaseCurrent() + " in " + day.getStrSignNow() + ", " + context.getString(Functions.getAscDesc(day.geteSignNow())), Toast.LENGTH_SHORT).show();
        } else if (VOC.equals(intent.getAction())) {
            Toast.makeText(context, context.getString(R.string.void_of_course), Toast.LENGTH_SHORT).show();
        } else if (ELEMENT.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrElement(), Toast.LENGTH_SHORT).show();
        } else if (QUALITIES.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrDayElement(), Toast.LENGTH_SHORT).show();
        } else if (FRUITS.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrPlantElement(), Toast.LENGTH_SHORT).show();
        } else if (FOOD.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrFoodElement(), Toast.LENGTH_SHORT).show();
        }

        // Called last so that standard widget broadcasts reach onUpdate, onEnabled and onDisabled
        // after language and database setup.
        super.onReceive(context, intent);
    }

    /**
     * Replaces the configuration of the context's resources with the one LanguageHelper returns,
     * so later lookups use the chosen language.
     */
    private void updateLanguage(Context context) {
        LanguageHelper languageHelper = new LanguageHelper();
        Configuration config = languageHelper.setLanguage(context);
        context.getResources().updateConfiguration(config, null);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
