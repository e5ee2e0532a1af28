/*
 * Runs a one-time migration of the default shared preferences and the database, gated by a stored
 * version code. The constructor reads the installed version code from the package manager.
 * writeUpdate acts only while the stored "version_code" is zero or below, and a missing key reads
 * as 0. It then records the current code, moves legacy biorhythm data into the newer list, fills
 * missing date, time, color and location settings from Enums.PREF_KEYS defaults, commits, deletes
 * legacy keys and finally creates the database. Removal comes after the commit because the
 * migration still reads those legacy keys.
 */
package com.belbenex.moonworx.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.biorhythm.BioPreferences;
import com.belbenex.moonworx.biorhythm.BiorhythmObject;
import com.belbenex.moonworx.calculations.DataBase;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class Version
{
  private final Context context;
  /**
   * Stays 0 when the package lookup fails, so writeUpdate would store 0 and run the migration
   * again on its next call.
   */
  private int versionCode;
  SharedPreferences prefs;

  public Version(Context c)
  {
    context = c;
    prefs = PreferenceManager.getDefaultSharedPreferences(c);
    setAppVersion();
  }

  public void writeUpdate()
  {
    SharedPreferences.Editor editor = prefs.edit();
    // Once a positive code has been stored, later calls skip everything below.
    if(getPreviousAppVersion() <= 0)
    {
      editor.putInt("version_code", versionCode);

      writeBiorhythmObjectsToPerferencesList();

      if(!prefs.contains(Enums.PREF_KEYS.StartOfWeek.getKey()))
      {
        int startOfWeek = (int) Enums.PREF_KEYS.StartOfWeek.getDefaultValue();
        // A legacy "week_list" value of "MO" (any case) maps to 0 and any other value maps to 6;
        // without that key the enum default is kept.
        if(prefs.contains("week_list"))
        {
          if(prefs.getString("week_list", "MO").equalsIgnoreCase("MO"))
          {
            startOfWeek = 0;
          }
          else
          {
            startOfWeek = 6;
          }
        }
        editor.putInt(Enums.PREF_KEYS.StartOfWeek.getKey(), startOfWeek);
      }

      // Unlike the neighbouring settings, the date divider is overwritten with its default even if
      // one is already stored.
      editor.putString(Enums.PREF_KEYS.DateDivider.getKey(), (String) Enums.PREF_KEYS.DateDivider.getDefaultValue());

      // The whole date-format group, plus the time leading-zero flag, is seeded only when
      // DateOrder is absent, so an existing setup is left untouched.
      if(!prefs.contains(Enums.PREF_KEYS.DateOrder.getKey()))
      {
        editor.putString(Enums.PREF_KEYS.DateOrder.getKey(), (String) Enums.PREF_KEYS.DateOrder.getDefaultValue());
        editor.putString(Enums.PREF_KEYS.DateFormat.getKey(), (String) Enums.PREF_KEYS.DateFormat.getDefaultValue());
        editor.putBoolean(Enums.PREF_KEYS.DateShowWeekday.getKey(), (boolean) Enums.PREF_KEYS.DateShowWeekday.getDefaultValue());
        editor.putBoolean(Enums.PREF_KEYS.DateDayBigEndian.getKey(), (boolean) Enums.PREF_KEYS.DateDayBigEndian.getDefaultValue());
        editor.putBoolean(Enums.PREF_KEYS.DateShowYear.getKey(), (boolean) Enums.PREF_KEYS.DateShowYear.getDefaultValue());
        editor.putBoolean(Enums.PREF_KEYS.DateYearBigEndian.getKey(), (boolean) Enums.PREF_KEYS.DateYearBigEndian.getDefaultValue());
        editor.putInt(Enums.PREF_KEYS.DateMonthEndian.getKey(), (Integer) Enums.PREF_KEYS.DateMonthEndian.getDefaultValue());
        editor.putBoolean(Enums.PREF_KEYS.TimeLeadingZero.getKey(), (Boolean) Enums.PREF_KEYS.TimeLeadingZero.getDefaultValue());
      }

      if(prefs.contains(Enums.PREF_KEYS.TimeFormat.getKey()))
      {
        String timeFormat = prefs.getString(Enums.PREF_KEYS.TimeFormat.getKey(),""), newFormat;
        // A legacy "hh" or "HH" becomes the current default format, with the default leading-zero
        // flag.
        if(timeFormat.equalsIgnoreCase("hh"))
        {
          editor.putString(Enums.PREF_KEYS.TimeFormat.getKey(), (String) Enums.PREF_KEYS.TimeFormat.getDefaultValue());
          editor.putBoolean(Enums.PREF_KEYS.TimeLeadingZero.getKey(), (Boolean) Enums.PREF_KEYS.TimeLeadingZero.getDefaultValue());
        }
        else
        {
          editor.putBoolean(Enums.PREF_KEYS.TimeLeadingZero.getKey(), false);

          // Any other value loses its first character and leading zeros are turned off; for
          // example "kk" becomes "k".
          newFormat = timeFormat.substring(1, timeFormat.length());
          editor.putString(Enums.PREF_KEYS.TimeFormat.getKey(), newFormat);
        }
      }
      else
      {
        editor.putString(Enums.PREF_KEYS.TimeFormat.getKey(), (String) Enums.PREF_KEYS.TimeFormat.getDefaultValue());
      }

      if(!prefs.contains(Enums.PREF_KEYS.Colors.getKey()))
      {
        editor.putBoolean(Enums.PREF_KEYS.Colors.getKey(), (Boolean) Enums.PREF_KEYS.Colors.getDefaultValue());
        // Called while the Colors default is only staged in the editor, before the commit below.
        Functions.setColors(context);
      }

      if(!prefs.contains(Enums.PREF_KEYS.Latitude.getKey()))
      {
        editor.putFloat(Enums.PREF_KEYS.Latitude.getKey(), (Float)Enums.PREF_KEYS.Latitude.getDefaultValue());
        editor.putFloat(Enums.PREF_KEYS.Longitude.getKey(), (Float)Enums.PREF_KEYS.Longitude.getDefaultValue());
      }

      // Commits synchronously so the migrated values are stored before the legacy keys are removed
      // through the same editor.
      editor.commit();

      removeOldPreferences(editor);

      setDataBase();
    }
  }

  private void setDataBase()
  {
    DataBase myDataBase = DataBase.getInstance(context);
    try
    {
      // Closes right after creating, so this migration keeps no open handle on the instance
      // returned by getInstance.
      myDataBase.createDataBase();
      myDataBase.close();
    }
    catch (IOException ioe) { throw new Error("Unable to create database"); }
  }

  private void removeOldPreferences(SharedPreferences.Editor editor)
  {
    // Includes bioName, bioBirth and week_list, which the migration above reads, so this must run
    // after it.
    String[] prefKeys = new String[]{"bioName","week_list","v_2_2","isLITE","bioBirth","language_list"};

    for(int i = 0; i < prefKeys.length; i++)
    {
      editor.remove(prefKeys[i]);
    }
    editor.apply();
  }

  /**
   * If BioPreferences finds no older biorhythm list, one entry is built from the legacy "bioBirth"
   * and "bioName" keys. These fall back to the current time and the localized "today" string.
   * Otherwise the found list is saved again through BioPreferences.
   */
  private void writeBiorhythmObjectsToPerferencesList()
  {
    BioPreferences bp = new BioPreferences();
    ArrayList<BiorhythmObject> biorhythmObjectList = bp.getOlderBiorhythms(context);
    if (biorhythmObjectList == null)
    {
      Calendar c;
      long bioBirth = 0;
      BiorhythmObject bo;

      if(!prefs.contains("bioBirth"))
      {
        c = Calendar.getInstance();
        bioBirth = c.getTimeInMillis();
      }
      else
      {
        bioBirth = prefs.getLong("bioBirth",0);
      }

      bo = new BiorhythmObject(prefs.getString("bioName",context.getString(R.string.today)), bioBirth, true, 1);
      bp.addNewBiorhythm(context, bo);
    }
    else
    {
      bp.saveBiorhythms(context, biorhythmObjectList);
    }
  }

  private int getPreviousAppVersion()
  {
    // Returns 0 when "version_code" has never been written, which writeUpdate treats as not yet
    // migrated.
    return prefs.getInt("version_code", 0);
  }

  private void setAppVersion()
  {
    try
    {
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  public int getVersionCode()
  {
    return versionCode;
  }
}
