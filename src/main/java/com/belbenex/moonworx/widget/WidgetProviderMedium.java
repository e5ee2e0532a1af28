/*
 * Draws the medium Moon widget. Each update loads seven days through WidgetWeekGrid and takes the
 * one at index 3 as today. It fills the sign, phase, void-of-course, element, quality, fruits and
 * food views from that day, appends the week strip and asks Scheduler for the next refresh. Icon
 * taps send broadcasts carrying the action constants, and onReceive applies the chosen language,
 * creates the database, reloads the days and shows a toast for the action. The static day and
 * gridDays are overwritten by both updateAppWidget and onReceive, and onEnabled reads whatever day
 * was last stored.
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
public class WidgetProviderMedium extends AppWidgetProvider {

    /**
     * Shared by every instance and every widget id; reassigned on each update and on each received
     * broadcast, so it holds only the most recent load.
     */
    private static Day day;
    private static ArrayList<Day> gridDays;

    /**
     * Passed unchanged to both scheduleUpdate and clearUpdate, so scheduling and clearing for this
     * provider use the same key; the small provider uses 1.
     */
    public static int widgetSize = 2;

    /**
     * Custom actions: UPDATE redraws every widget of this provider, and each of the others selects
     * one toast in onReceive.
     */
    public static String MOON_TODAY = "android.intent.action.MOON_TODAY";
    public static String VOC = "android.intent.action.VOC";
    public static String ELEMENT = "android.intent.action.ELEMENT";
    public static String QUALITIES = "android.intent.action.QUALITIES";
    public static String FRUITS = "android.intent.action.FRUITS";
    public static String FOOD = "android.intent.action.FOOD";
    public static String UPDATE = "android.intent.action.UPDATE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is drawn on its own, but every pass reloads the same days and overwrites the
        // shared static fields.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId ) {


        // Index 3 is the cell the grid highlights as today, so the large views below and the
        // highlighted cell describe the same day; the list must hold at least seven days for the
        // grid.
        gridDays = WidgetWeekGrid.getDays(context);
        day = gridDays.get(3);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_medium);

        // Activity intent
        Intent launchAppIntent = new Intent(Intent.ACTION_MAIN);
        launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        launchAppIntent.setComponent(new ComponentName(context.getPackageName(), "com.belbenex.moonworx.activities.Start"));
        // Request code 0 and no flags; tapping anywhere on the background opens the Start
        // activity.
        PendingIntent pendingLaunchAppIntent = PendingIntent.getActivity(context, 0, launchAppIntent, 0);
        views.setOnClickPendingIntent(R.id.layout, pendingLaunchAppIntent);

        // Broadcast intents that differ in action are not equal, so each action gets its own
        // PendingIntent even though all share request code 0; FLAG_UPDATE_CURRENT refreshes an
        // existing one rather than adding another.
        views.setOnClickPendingIntent(R.id.imageSign, getPendingSelfIntent(context, MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageMoon, getPendingSelfIntent(context, MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageAscDesc, getPendingSelfIntent(context, MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageVoc, getPendingSelfIntent(context, VOC));
        views.setOnClickPendingIntent(R.id.imageElement, getPendingSelfIntent(context, ELEMENT));
        views.setOnClickPendingIntent(R.id.imageQuality, getPendingSelfIntent(context, QUALITIES));
        views.setOnClickPendingIntent(R.id.imageFruits, getPendingSelfIntent(context, FRUITS));
        views.setOnClickPendingIntent(R.id.imageFood, getPendingSelfIntent(context, FOOD));

        // hide image if not void-of-course
        if(day.isVoidOfCourse()) {
            views.setViewVisibility(R.id.imageVoc, View.VISIBLE);
            views.setTextViewText(R.id.voc, " • " + context.getString(R.string.void_of_course));
            views.setViewVisibility(R.id.voc, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.imageVoc, View.GONE);
            views.setViewVisibility(R.id.voc, View.GONE);
        }

        views.setTextViewText(R.id.signNow, day.getStrPhaseCurrent() + " in " + day.getStrSignNow());
        views.setTextViewText(R.id.asc_desc, context.getString(Functions.getAscDesc(day.geteSignNow())));
        // The next sign-change time is formatted with a pattern built from the day's date pattern
        // and time pattern joined by a comma and a space.
        views.setTextViewText(R.id.signChange, context.getString(R.string.signChangeText, day.getStrSignNext(), day.getDtSignNext().toString(day.getSdf() + ", " + day.getStf())));
        int[] moonImages = day.getMoonImages();
        views.setImageViewResource(R.id.imageSign, day.getImgSignNow());
        views.setImageViewResource(R.id.imageMoon, moonImages[2]);
        views.setImageViewResource(R.id.imageAscDesc, Functions.getImgAscDesc(day.geteSignNow()));
        views.setImageViewResource(R.id.imageElement, day.getElementImg());
        views.setImageViewResource(R.id.imageQuality, day.getQualityImg());
        views.setImageViewResource(R.id.imageFruits, day.getFruitsImg());
        views.setImageViewResource(R.id.imageFood, day.getFoodImg());

        // The grid container is emptied first so that it ends up holding only the seven cells
        // setWeekGrid adds.
        views.removeAllViews(R.id.gridWeek);
        WidgetWeekGrid.setWeekGrid(views, context, gridDays);

        // The views are pushed before scheduling, so the next refresh is planned from the same day
        // that was just drawn.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        Scheduler.scheduleUpdate(context, day, widgetSize);
    }

    /**
     * Serves the custom UPDATE broadcast by collecting every placed id of this provider class and
     * running the normal update loop over them.
     */
    private void onUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Uses whichever day the static field holds at the moment the first widget is placed.
        Scheduler.scheduleUpdate(context, day, widgetSize);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget of this provider is removed and clears the refresh registered
        // under the same size key.
        Scheduler.clearUpdate(context, widgetSize);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Language is applied first so that every getString here and in the update path returns
        // text in the chosen language.
        updateLanguage(context);

        DataBase dataBase = DataBase.getInstance(context);
        // The database is prepared before any Day is loaded; if creating it fails, an Error is
        // thrown and the broadcast ends with no redraw and no toast.
        try {
            dataBase.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        // Reloaded on every broadcast, including the standard widget ones, so a toast reports the
        // current day rather than the one from the last redraw.
        gridDays = WidgetWeekGrid.getDays(context);
        day = gridDays.get(3);

        // At most one branch runs; an action that matches none of them is left to the base class
        // alone.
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

        // Called last, so standard widget broadcasts reach onUpdate, onEnabled and onDisabled with
        // language and database already set up.
        super.onReceive(context, intent);
    }

    /**
     * Builds the broadcast sent by an icon tap; only the action tells one icon's intent from
     * another's.
     */
    private static PendingIntent getPendingSelfIntent(Context context, String action, String... params) {
        Intent intent = new Intent(context, WidgetProviderSmall.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Replaces the configuration of the context's resources with the one LanguageHelper returns,
     * so later string lookups through this context use it.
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
