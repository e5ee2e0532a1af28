/*
 * Shows one setting's choices on a screen of its own. The intent's "settings_key" extra is a
 * string resource id that both titles the toolbar and selects the Keys.KEY whose options are
 * listed. For most keys, getItemsForKey builds the rows and AdapterDetailsItem saves the tapped
 * one. For bio_for_widget the stored biorhythms are listed instead, and a tap stores the chosen
 * id, asks the biorhythm widgets to update and returns to the main screen. setContent builds the
 * whole view and runs again after a configuration change, so the texts follow the app language.
 */
package com.belbenex.moonworx.settings;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.biorhythm.AdapterBiorhythmDialogList;
import com.belbenex.moonworx.biorhythm.BioPreferences;
import com.belbenex.moonworx.biorhythm.BiorhythmObject;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.widget.WidgetProviderBiorhythm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivitySettingsDetail extends AppCompatActivity {

    /**
     * Drawable resource id for the screen background; it stays 0 when the intent has no
     * "background" extra.
     */
    private int background = 0;
    private SharedPreferences prefs;
    /**
     * String resource id read from the intent; it is used as the toolbar title and as the value
     * looked up in Keys, so a caller must pass an id that maps to a key.
     */
    private int settingsKey = 0;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        if(getIntent().hasExtra("settings_key")){
            settingsKey = getIntent().getIntExtra("settings_key", 0);
        }

        if(getIntent().hasExtra("background")){
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }

        setContent();

    }

    private void setContent(){

        // The result is used below without a null check, so settingsKey must belong to a key.
        Keys.KEY selectedKey = Keys.getKeyByValue(settingsKey);

        // The layout has to be set before any findViewById call below can find its views.
        setContentView(R.layout.activity_settings_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(settingsKey));
        setSupportActionBar(toolbar);

        findViewById(R.id.elementBackground).setBackgroundResource(background);

        TextView textDesc = (TextView) findViewById(R.id.description);
        // A description id of 0 or less means the key has no description, so the text view is
        // removed from the layout rather than left empty.
        if(selectedKey.getDescResId() > 0){
            textDesc.setText(getString(selectedKey.getDescResId()) );
        }else{
            textDesc.setVisibility(View.GONE);
        }

        // prefs must be assigned before getItemsForKey runs on the next line, because every case
        // there reads the stored choice from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        AdapterDetailsItem adapter = new AdapterDetailsItem(context, getItemsForKey(selectedKey));
        // When no "language" entry exists yet, the app is taken to be on its first run, and the
        // adapter then continues to Start instead of back to ActivityMain after a choice.
        if(!prefs.contains("language")){
            adapter.setInitialStart(true);
        }

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        // getItemsForKey returns an empty list for this key, so the adapter built above goes
        // unused and the saved biorhythms are shown instead.
        if(Keys.KEY.bio_for_widget == selectedKey){
            BioPreferences bioPreferences = new BioPreferences();
            ArrayList<BiorhythmObject> biorhythmList = bioPreferences.getAllBiorhyms(context);

            // Birth dates are shown with the stored "date_format" pattern, falling back to
            // "dd.MM.yyyy".
            RecyclerView.Adapter adapterBio = new AdapterBiorhythmDialogList(this, biorhythmList, new SimpleDateFormat(prefs.getString("date_format", "dd.MM.yyyy")), background, new AdapterBiorhythmDialogList.Callback() {
                @Override
                public void onItemClick(BiorhythmObject biorhythm, int position) {
                    // commit writes synchronously, so the new id is stored before the widget
                    // update broadcast below is sent.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putInt(Keys.KEY.bio_for_widget.getPrefKey(), biorhythm.getId());
                    editor.commit();

                    // refresh all biorhythm widgets with the newly chosen entry
                    Intent intent = new Intent(context, WidgetProviderBiorhythm.class);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    // The broadcast carries the ids of every placed WidgetProviderBiorhythm
                    // instance; with none placed, the array is empty.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication())
                            .getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderBiorhythm.class)));
                     sendBroadcast(intent);

                    Intent returnIntent = new Intent(ActivitySettingsDetail.this, ActivityMain.class);
                    returnIntent.putExtra("showSettings", true);
                    // As on the back path, the main activity started here keeps no history entry.
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(returnIntent);
                    finish();
                }
            });
            rv.setAdapter(adapterBio);

        }else{
            rv.setAdapter(adapter);
        }
    }


    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen; the main activity is then started with
        // "showSettings" so the user lands on the settings list again.
        super.onBackPressed();
        Intent i = new Intent(this, ActivityMain.class);
        i.putExtra("showSettings", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The local context shadows the field. The language comes from LanguageHelper, is pushed
        // into the resources, and then setContent rebuilds every view so all strings reload in
        // that language.
        Context context = getApplicationContext();
        LanguageHelper languageHelper = new LanguageHelper();
        Configuration newConf = languageHelper.setLanguage(context);
        getResources().updateConfiguration(newConf, null);
        setContent();
    }

    /**
     * Builds one row per constant of the enum that belongs to the key and checks the row whose
     * index equals the stored int. When nothing is stored, the default 0 checks the option with
     * index 0. bio_for_widget and unlisted keys give an empty list.
     */
    private ArrayList<ItemSettings> getItemsForKey(Keys.KEY pKey){

        ArrayList<ItemSettings> objects = new ArrayList<>();

        switch (pKey){

            case language:
                int intLang = prefs.getInt(pKey.getPrefKey(), 0);
                for (Enums.Language lang : Enums.Language.values()) {
                    ItemSettings obj = new ItemSettings(pKey, Functions.getResource(this, lang.getAbbrev(), "string"), lang.getIndex(), lang.getIcon(this));
                    if(lang.getIndex() == intLang){
                        obj.setSelected(true);
                    }
                    objects.add(obj);
                }
                // Collections.sort is stable, so rows whose keys compare equal keep their enum
                // order.
                Collections.sort(objects, new Comparator<ItemSettings>() {
                    @Override
                    public int compare(ItemSettings lhs, ItemSettings rhs) {
                        // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                        return lhs.getKey().getPrefKey().compareTo(rhs.getKey().getPrefKey()) * -1;
                    }
                });

                break;

            case bio_mode:
                int bioMode = prefs.getInt(pKey.getPrefKey(), 0);
                for (Enums.BioMode mode : Enums.BioMode.values()) {
                    ItemSettings obj = new ItemSettings(pKey, Functions.getResource(this, mode.getKey(), "string"), mode.getIndex(), mode.getIcon(this));
                    if(mode.getIndex() == bioMode){
                        obj.setSelected(true);
                    }
                    objects.add(obj);
                }
                break;
            // The rows for this key come from BioPreferences in setContent, not from here.
            case bio_for_widget:
                break;
            case meals:
                int meal = prefs.getInt(pKey.getPrefKey(), 0);
                for (Enums.Meals curMeal : Enums.Meals.values()) {
                    ItemSettings obj = new ItemSettings(pKey, Functions.getResource(this, curMeal.getKey(), "string"), curMeal.getIndex(), curMeal.getIcon(this));
                    if(curMeal.getIndex() == meal){
                        obj.setSelected(true);
                    }
                    objects.add(obj);
                }
                break;
            case start_of_week:
                int week = prefs.getInt(pKey.getPrefKey(), 0);
                for (Enums.WeekDay day : Enums.WeekDay.values()) {
                    // Week days carry no icon (0), and their stored value is the enum ordinal. For
                    // example, a stored 1 checks the second WeekDay constant.
                    ItemSettings obj = new ItemSettings(pKey, Functions.getResource(this, day.getKey(), "string"), day.ordinal(), 0);
                    if(day.ordinal() == week){
                        obj.setSelected(true);
                    }
                    objects.add(obj);
                }
                break;
            default:
                break;
        }

        return objects;
    }

}
