package com.belbenex.moonworx.biorhythm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stores all biorhythms as one JSON array under a single key in a private preferences file, plus a
 * counter for the last id handed out.
 */
public class BioPreferences {

  public static final String PREFS_NAME = "biorhythms";
  public static final String ALLBIORHTMS = "biorhythm";
  public static final String OLD_KEY_ALLBIORHTMS = "biorhym";
  public static final String PREFS_ID = "biorhythmID";

  /**
   * Replaces the whole stored list; commit() writes synchronously, so the data is on disk before
   * this returns.
   */
  public void saveBiorhythms(Context context, List<BiorhythmObject> biorhythms) {
    Gson gson = new Gson(); // Converter von objecten to JSON
    String jsonBiorhythms = gson.toJson(biorhythms); // save in json format
    SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    editor.putString(ALLBIORHTMS, jsonBiorhythms);
    editor.commit();
  }

  /**
   * The id counter is written before the list, so if the list save fails the id is still used up
   * and is never reused.
   */
  public void addNewBiorhythm(Context context, BiorhythmObject biorhythm) {
    List<BiorhythmObject> biorhythms = getAllBiorhyms(context);
    if (biorhythms == null) {
      biorhythms = new ArrayList<>();
    }
    // Ids start at 1 because the counter defaults to 0 when it has never been written.
    int id = getLastBiorhythmId(context) + 1; // read id in preferences and add 1;
    biorhythm.setId(id);// set id from object
    setLastBiorhythmId(context, id);// save id object in preferences
    biorhythms.add(biorhythm); // add object to lis
    saveBiorhythms(context, biorhythms);// save listet to preferences
  }

  /**
   * Matches by date in milliseconds and by name ignoring case, not by id, so every entry with the
   * same date and name is a candidate.
   */
  public void removeBiorhythm(Context context, BiorhythmObject biorhythm) {
    ArrayList<BiorhythmObject> biorhythms = getAllBiorhyms(context);
    if (biorhythms != null) {
      for (int i = 0; i < biorhythms.size(); i++) {
        if (biorhythms.get(i).getDate().getTime() == biorhythm.getDate().getTime() && biorhythms.get(i).getName().equalsIgnoreCase(biorhythm.getName())) {
          // Removing shifts later items down one slot, so the item right after a match is skipped;
          // the list is saved again after each removal.
          biorhythms.remove(biorhythms.get(i));
          saveBiorhythms(context, biorhythms);
        }
      }

    }
  }

  /**
   * Returns 0 when no id has been stored yet.
   */
  public static int getLastBiorhythmId(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_ID, 0);
  }

  /**
   * Returns an empty list when nothing has been saved. The result is a new mutable list sorted by
   * order.
   */
  public ArrayList<BiorhythmObject> getAllBiorhyms(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings.contains(ALLBIORHTMS)) {// get json  list from preferences  and convert json to object and sort the list
      String jsonBiorhythms = settings.getString(ALLBIORHTMS, null);
      Gson gson = new Gson();
      BiorhythmObject[] biorhythms = gson.fromJson(jsonBiorhythms, BiorhythmObject[].class);
      List biorhythmsList = Arrays.asList(biorhythms);
      // Arrays.asList gives a fixed-size list; it is copied so callers can add and remove entries.
      ArrayList<BiorhythmObject> biorhythmArray = new ArrayList<>(biorhythmsList);
      Collections.sort(biorhythmArray, BiorhythmObject.OrderNo);
      return biorhythmArray;
    } else
      return new ArrayList<>();
  }

  /**
   * Returns null when no entry has the id.
   */
  public BiorhythmObject getBiorhythmObject(Context context, int id) {
    ArrayList<BiorhythmObject> biorhythms = getAllBiorhyms(context);// get all biorhythms
    // find object with the id
    for (int i = 0; i < biorhythms.size(); i++) {
      if (biorhythms.get(i).getId() == id)
        return biorhythms.get(i);
    }
    return null;
  }

  public void setLastBiorhythmId(Context context, int id) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    editor.putInt(PREFS_ID, id);
    editor.commit();
  }

  /**
   * The order field is not changed, because setValues does not assign it.
   */
  public void updateBiorhythm(Context context, BiorhythmObject biorhythm) {
    ArrayList<BiorhythmObject> biorhythms = getAllBiorhyms(context); // load all biorhythms
    // find object and update key's
    for (int i = 0; i < biorhythms.size(); i++) {
      if (biorhythms.get(i).getId() == biorhythm.getId())
        biorhythms.get(i).setValues(biorhythm.getName(), biorhythm.getDate().getTime(), biorhythm.isFavorite(), biorhythm.getOrder());

    }
    saveBiorhythms(context, biorhythms);// save changes
  }

  // get older biorhyms stored under the old key
  public ArrayList<BiorhythmObject> getOlderBiorhythms(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings.contains(OLD_KEY_ALLBIORHTMS)) {
      String jsonBiorhythms = settings.getString(OLD_KEY_ALLBIORHTMS, null);
      Gson gson = new Gson();
      BiorhythmObject[] biorhythms = gson.fromJson(jsonBiorhythms, BiorhythmObject[].class);
      List biorhythmsList = Arrays.asList(biorhythms);
      ArrayList<BiorhythmObject> biorhythmArray = new ArrayList<>(biorhythmsList);
      // apply() removes the key asynchronously; the array was already parsed, so the returned list
      // is not affected.
      removeOldKeys(settings);
      Collections.sort(biorhythmArray, BiorhythmObject.OrderNo);
      return biorhythmArray;
    } else
      return null;

  }
    // if the old biorhyms is read remove old keys
  private void removeOldKeys(SharedPreferences sharedPreferences) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(OLD_KEY_ALLBIORHTMS);
    editor.apply();
  }

}
