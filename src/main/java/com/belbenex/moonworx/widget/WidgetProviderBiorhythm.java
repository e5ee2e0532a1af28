/*
 * Home-screen widget that shows one stored biorhythm's body, mind and soul values and explains
 * each one on tap. onReceive first applies the app language, prepares the database and builds
 * bioRhythm for the biorhythm chosen under bio_for_widget. Only then does super.onReceive dispatch
 * to onUpdate, whose setView reads that field, so the order inside onReceive must stay. Taps on
 * the three value rows come back to onReceive as BIO_BODY, BIO_SPIRIT or BIO_SOUL broadcasts and
 * show the matching long text as a toast.
 */
package com.belbenex.moonworx.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.biorhythm.BioPreferences;
import com.belbenex.moonworx.biorhythm.BioRhythm;
import com.belbenex.moonworx.biorhythm.BiorhythmObject;
import com.belbenex.moonworx.calculations.DataBase;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.settings.Keys;

import java.io.IOException;
import java.util.Calendar;

public class WidgetProviderBiorhythm extends AppWidgetProvider
{
  /**
   * Action strings for the tap broadcasts; getPendingSelfIntent uses them to tell the three rows
   * apart.
   */
  public static String BIO_BODY = "android.intent.action.BIO_BODY", BIO_SPIRIT = "android.intent.action.BIO_SPIRIT", BIO_SOUL = "android.intent.action.BIO_SOUL";

  /**
   * Set only in onReceive of the same instance; while it is null, setView shows the settings hint
   * instead of values.
   */
  private BioRhythm bioRhythm;

  @Override
  public void onUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds)
  {
    for (int i : widgetIds)
    {
      setView(context, widgetManager, i);
    }
  }

  private void setView(Context context, AppWidgetManager widgetManager, int appWidgetId)
  {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.setComponent(new ComponentName(context.getPackageName(), "com.belbenex.moonworx.activities.Start"));
    // Request code 0 and no flags; tapping the launch image opens the Start activity.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Id 0 is used when no biorhythm was chosen for the widget.
    int bioId = prefs.getInt(Keys.KEY.bio_for_widget.getPrefKey(), 0);
    BioPreferences bioPref = new BioPreferences();
    BiorhythmObject bo = bioPref.getBiorhythmObject(context, bioId);

    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_biorhythm);
    views.setOnClickPendingIntent(R.id.imageLaunch, pendingIntent);

    // Tests the field from onReceive rather than bo, since both come from the same bio_for_widget
    // lookup.
    if (bioRhythm != null)
    {
      views.setTextViewText(R.id.txtBiorhythmName, bo.getName());

      // Set the rhythm texts and colors
      views.setTextViewText(R.id.txtPhysical, context.getString(R.string.body) + " " + bioRhythm.getBioBody());
      views.setInt(R.id.txtPhysical, "setBackgroundColor", bioRhythm.getBodyColor());
      views.setOnClickPendingIntent(R.id.txtPhysical, getPendingSelfIntent(context, BIO_BODY));

      views.setTextViewText(R.id.txtIntellectual, context.getString(R.string.mind) + " " + bioRhythm.getBioSpirit());
      views.setInt(R.id.txtIntellectual, "setBackgroundColor", bioRhythm.getSpiritColor());
      views.setOnClickPendingIntent(R.id.txtIntellectual, getPendingSelfIntent(context, BIO_SPIRIT));

      views.setTextViewText(R.id.txtEmotional, context.getString(R.string.soul) + " " + bioRhythm.getBioSoul());
      views.setInt(R.id.txtEmotional, "setBackgroundColor", bioRhythm.getSoulColor());
      views.setOnClickPendingIntent(R.id.txtEmotional, getPendingSelfIntent(context, BIO_SOUL));
    }
    else
    {
      views.setTextViewText(R.id.txtBiorhythmName, context.getString(R.string.set_biorhythm_in_settings));
    }

    widgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * All three tap intents share request code 0 and target this provider; their different actions
   * keep the PendingIntents separate, and FLAG_UPDATE_CURRENT refreshes an existing one.
   */
  private static PendingIntent getPendingSelfIntent(Context context, String action, String... params)
  {
    Intent intent = new Intent(context, WidgetProviderBiorhythm.class);
    intent.setAction(action);
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Applied first so every string loaded below and in setView uses the configured app language.
    updateLanguage(context);

    DataBase myDataBase = DataBase.getInstance(context);
    try
    {
      // Must succeed before the biorhythm lookup; an IOException is turned into an Error that
      // stops the receiver.
      myDataBase.createDataBase();
    }
    catch(IOException ioe) { throw new Error("Unable to create database"); }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int bioId = prefs.getInt(Keys.KEY.bio_for_widget.getPrefKey(), 0);
    BioPreferences bioPref = new BioPreferences();
    BiorhythmObject bo = bioPref.getBiorhythmObject(context, bioId);

    if(bo != null)
    {
      bioRhythm = new BioRhythm(context, null);
      // Computes the values for the stored birth time against the current moment.
      bioRhythm.setBioRhythmValues(context, bo.getDate().getTime(), Calendar.getInstance(), 0, true);
    }

    // The toast branches read bioRhythm; when no biorhythm is stored, it is still null here and a
    // tap shows nothing.
    if (bioRhythm != null && BIO_BODY.equals(intent.getAction()))
    {
      Toast.makeText(context, bioRhythm.getTxtBody(), Toast.LENGTH_LONG).show();
    }
    else if (bioRhythm != null && BIO_SPIRIT.equals(intent.getAction()))
    {
      Toast.makeText(context, bioRhythm.getTxtSpirit(), Toast.LENGTH_LONG).show();
    }
    else if (bioRhythm != null && BIO_SOUL.equals(intent.getAction()))
    {
      Toast.makeText(context, bioRhythm.getTxtSoul(), Toast.LENGTH_LONG).show();
    }

    // Called last, so onUpdate and the other callbacks dispatched by the base class see the
    // bioRhythm built above.
    super.onReceive(context, intent);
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
