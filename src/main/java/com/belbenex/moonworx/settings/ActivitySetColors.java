/*
 * Builds a colour-settings screen with one rounded panel per group in Constants.settingColorItems,
 * each panel holding a header, a divider and a non-scrolling list of ItemColor rows whose colours
 * are read from the "color_preferences" store. onCreate either builds the screen from intent
 * extras or sends the user back to ActivityMain's settings. setContent inflates the layout, fills
 * the panels, wires the reset button and then fixes the list heights, so it can be rerun to
 * rebuild everything. Both resetting the colours and leaving with back broadcast an
 * APPWIDGET_UPDATE to every WidgetProviderBiorhythm widget.
 */
package com.belbenex.moonworx.settings;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.widget.WidgetProviderBiorhythm;

import java.util.ArrayList;

public class ActivitySetColors extends AppCompatActivity {
    /**
     * Assigned only when a settings key is present, and before setContent runs, because
     * setSettingsItems reads every row's colour from it.
     */
    private SharedPreferences sharedPrefs;
    private Context context;
    /**
     * Holds one RecyclerView per group so correctViewHeights can size them; it is null until the
     * first setContent call.
     */
    private ArrayList<RecyclerView> listViews;
    /**
     * Stays 0 without the "background" extra, and setBackgroundResource(0) then clears the
     * background.
     */
    private int background = 0;
    /**
     * Overwritten for each group, so after setSettingsItems it refers only to the last group's
     * adapter.
     */
    private AdapterColor adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        int settingsKey = 0;

        // A missing extra and an extra of 0 both leave settingsKey at 0 and take the redirect
        // branch.
        if (getIntent().hasExtra("settings_key")) {
            settingsKey = getIntent().getIntExtra("settings_key", 0);
        }

        if(getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }

        // Without a settings key the activity hands back to the main screen's settings and closes
        // instead of showing content.
        if(settingsKey != 0) {
            sharedPrefs = getSharedPreferences("color_preferences", MODE_PRIVATE);
            setContent();
        } else {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.putExtra("showSettings", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    }

    private void setSettingsItems(LinearLayout commonItems) {
        // Runs before Constants.settingColorItems is read on each rebuild.
        Constants.buildColorItems();
        // In each row, element 0 is a string resource for the panel title and every later element
        // is an ordinal into Keys.COLOR_KEY.values(). For example, {title, 2, 5} gives a header
        // and two rows for the third and sixth keys. An ordinal past the enum's size throws
        // ArrayIndexOutOfBoundsException.
        for (int[] items : Constants.settingColorItems) {
            ArrayList<ItemColor> colorItemsArrayList = new ArrayList<>();
            String title = "";
            for (int i = 0; i < items.length; i++) {
                if (i == 0) {
                    title = getString(items[i]);
                } else {
                    Keys.COLOR_KEY colorKey = Keys.COLOR_KEY.values()[items[i]];
                    colorItemsArrayList.add(new ItemColor(colorKey, getString(colorKey.getTitleResId()), colorKey.getColor(sharedPrefs)));
                }
            }

            // The dimension is truncated to whole pixels and serves as both the panel's bottom
            // margin and its padding on all four sides.
            int margin = (int) getResources().getDimension(R.dimen.half_margin);

            LinearLayout.LayoutParams wrapMatch = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapMatch.setMargins(0, 0, 0, margin);

            LinearLayout commonPanel = new LinearLayout(this);
            commonPanel.setOrientation(LinearLayout.VERTICAL);
            commonPanel.setLayoutParams(wrapMatch);
            commonPanel.setPadding(margin, margin, margin, margin);

            commonPanel.setBackgroundResource(R.drawable.black_rounded_corners);

            TextView headerText = new TextView(this);
            headerText.setTextAppearance(this, R.style.primaryBoldHeadline);
            headerText.setText(title);

            commonPanel.addView(headerText);

            // A full-width divider exactly 1 pixel high.
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            View divider = new View(this);
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundResource(R.color.lighter_gray);
            commonPanel.addView(divider);

            RecyclerView commonItemsListView = new RecyclerView(this);

            adapter = new AdapterColor(this, colorItemsArrayList);

            // A one-column grid with vertical scrolling turned off, so the list scrolls with the
            // outer layout and its height has to be set by correctViewHeights.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            commonItemsListView.setLayoutManager(mLayoutManager);
            commonItemsListView.setHasFixedSize(true);
            commonItemsListView.setAdapter(adapter);
            commonPanel.addView(commonItemsListView);
            listViews.add(commonItemsListView);

            commonItems.addView(commonPanel);
        }
    }

    /**
     * Measures each list unconstrained, then sets its minimum height to the first row's height
     * times the number of child views. For example, rows of 48 px with 5 children give 240 px.
     * This assumes every row is as tall as the first and that each list has at least one child
     * when it runs.
     */
    private void correctViewHeights() {
        for (int i = 0; i < listViews.size(); i++) {
            listViews.get(i).measure(0, 0);
            RecyclerView viewToResize = listViews.get(i);
            int viewHeight = viewToResize.getChildAt(0).getMeasuredHeight();
            int newHeight = viewHeight * viewToResize.getChildCount();
            listViews.get(i).setMinimumHeight(newHeight);
        }
    }

    private void setContent() {
        // A fresh list on each rebuild, so heights are applied only to the views now on screen.
        listViews = new ArrayList<>();
        setContentView(R.layout.activity_set_biorhythmcolors);

        findViewById(R.id.elementBackground).setBackgroundResource(background);

        LinearLayout colorItemsLayout = (LinearLayout) findViewById(R.id.biocolor_items);
        setSettingsItems(colorItemsLayout);

        findViewById(R.id.btn_reset_colors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.confirm);
                builder.setMessage(R.string.reset_all_colors);

                builder.setCancelable(true);
                builder.setPositiveButton(
                        R.string.YES,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // After Functions.setColors, the screen and all home-screen
                                // widgets are refreshed so they show the new colours.
                                Functions.setColors(context);
                                // Rebuilt so every group's rows read the reset colours again.
                                setContent();

                                // The broadcast carries every current widget id, so each widget of
                                // this provider redraws.
                                Intent intent = new Intent(context, WidgetProviderBiorhythm.class);
                                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                int ids[] = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderBiorhythm.class));
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                                sendBroadcast(intent);
                            }
                        });
                builder.create().show();
            }
        });

        // Must come after setSettingsItems, since it sizes the lists that call added to listViews.
        correctViewHeights();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen language to the resources before rebuilding, so every string
        // on the screen is loaded again in that language.
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);
        setContent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On leaving, widgets are told to redraw so colour changes made here show up, and the main
        // screen is reopened with its settings visible.
        Intent updateIntent = new Intent(context, WidgetProviderBiorhythm.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int ids[] = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderBiorhythm.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(updateIntent);

        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("showSettings", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
