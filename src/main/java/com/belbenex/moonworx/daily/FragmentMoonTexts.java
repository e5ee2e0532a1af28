/*
 * Shows the activity texts that fit the current moon phase and zodiac sign, grouped by category,
 * with a separate card for favorites. onCreate reads the favorite ids from the default shared
 * preferences; getCategoriesAndFavorites then queries the local database for each category in the
 * current language, keeps rows whose bitmask matches the phase and the sign, and fills the cats
 * and favs lists. setViewElements binds two AdapterDailyTipps instances over those lists that
 * share the favorite ids, and the adapter calls it again after each favorite toggle. If the parent
 * has no usable day, onCreate sends the user back to the start screen.
 */
package com.belbenex.moonworx.daily;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.DataBase;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentMoonTexts extends Fragment {

    protected View rootView;
    private Context c;
    private MoonWorx parent;
    private int background;
    /**
     * Loaded once in onCreate and then changed in place by both adapters when favorites are
     * toggled.
     */
    private ArrayList<Integer> favsAsIntegers;
    private RecyclerView allTexts;
    private LinearLayout favoriteLayout;
    private Enums.MoonPhase moonPhase;
    private Enums.Sign zodiac;
    /**
     * Flattened rows: each category header followed by its matching texts.
     */
    protected ArrayList<Item> cats = new ArrayList<>();
    /**
     * Favorite texts; these are the same ItemText objects that appear in cats.
     */
    protected ArrayList<Item> favs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = (MoonWorx) getParentFragment();
        try {
            // A missing day or sign shows up as a NullPointerException here; the activity is
            // finished, Start is launched with CLEAR_TOP, and favsAsIntegers stays null, which
            // onCreateView checks.
            background = Functions.getBackgroundResource(parent.getDay().geteSignNow().getSignElement());
        }
        catch (NullPointerException npe) {
            Intent intent = new Intent(getActivity(), Start.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
            startActivity(intent);
            return;
        }
        // Uses c, which onAttach sets before onCreate runs.
        favsAsIntegers = getFavsFromPreferences();
    }

    private ArrayList<Integer> getFavsFromPreferences () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        Gson gson = new Gson();
        String json = prefs.getString(Enums.PREF_KEYS.FavoriteActivities.getKey(), "");
        // The empty default covers a missing key and gives an empty id list.
        if (json.equalsIgnoreCase("")) {
            return new ArrayList<>();
        }
        else {
            // The TypeToken keeps the generic element type so Gson returns a list of Integer.
            Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
            return gson.fromJson(json, type);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        c = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setViewElements has already assigned allTexts and favoriteLayout during onCreateView.
        // Measuring with UNSPECIFIED gives their full content heights, which the wrapper needs
        // because both grids do not scroll; e.g. 800 + 300 + 110 gives a wrapper minimum of 1210
        // px.
        allTexts.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        favoriteLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int minHeight = allTexts.getMeasuredHeight() + favoriteLayout.getMeasuredHeight() + 110;
        allTexts.setMinimumHeight(allTexts.getMeasuredHeight() + 110);
        rootView.findViewById(R.id.textWrapper).setMinimumHeight(minHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has gone back to Start without a day, so there is nothing to show.
        if (favsAsIntegers == null) return null;
        // Phase and sign are stored before loading because the database filter reads them.
        moonPhase = parent.getDay().geteMoonPhaseNow();
        zodiac = parent.getDay().geteSignNow();
        getCategoriesAndFavorites();
        rootView = inflater.inflate(R.layout.fragment_texts, container, false);
        background = Functions.getBackgroundResource(parent.getDay().geteSignNow().getSignElement());
        setViewElements();
        return rootView;
    }

    public void setViewElements() {

        // Reloads the lists when the stored phase or sign still equals the day's current value, or
        // when the parent's compare-time flag is off, storing the current values first; otherwise
        // the existing lists are reused.
        if ((moonPhase == parent.getDay().geteMoonPhaseNow()) || (zodiac == parent.getDay().geteSignNow()) || !parent.isCompareTime()) {
            moonPhase = parent.getDay().geteMoonPhaseNow();
            zodiac = parent.getDay().geteSignNow();
            getCategoriesAndFavorites();
        }

        // One column in portrait, two in landscape.
        int columns = 1;

        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 2;
        }

        // Each adapter gets the other's list as itemsToChange, and both share favsAsIntegers.
        final AdapterDailyTipps categoriesAdapter = new AdapterDailyTipps(c, cats, background, favsAsIntegers, false, this, favs);
        final AdapterDailyTipps favoritesAdapter = new AdapterDailyTipps(c, favs, background, favsAsIntegers, true, this, cats);
        // Scrolling is turned off so the enclosing layout scrolls, and onViewCreated sets the
        // heights.
        GridLayoutManager manager = new GridLayoutManager(c, columns) {
            @Override
            public boolean canScrollVertically() {
                // hide scrolling
                return false;
            }
        };
        // Headers span the full row: with two columns a header takes 2 spans and a text takes 1.
        final int headerSpan = columns;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // This lookup serves the categories grid, so it asks the categories adapter for
                // the row type.
                switch(categoriesAdapter.getItemViewType(i)) {
                    case Item.TYPE_HEADER:
                        return headerSpan;
                    case Item.TYPE_TEXT:
                        return 1;
                    default:
                        return -1;
                }
            }
        });

        // show or hide the favorites card
        favoriteLayout = ((LinearLayout) rootView.findViewById(R.id.favorites));

        // The favorites card is shown only when at least one favorite passed the filter.
        if (favs.size() > 0) {
            favoriteLayout.setVisibility(LinearLayout.VISIBLE);
            RecyclerView cardFavorites = (RecyclerView) rootView.findViewById(R.id.cardFavorites);
            cardFavorites.setLayoutManager(new GridLayoutManager(c, columns) {
                @Override
                public boolean canScrollVertically() {
                    // hide scrolling
                    return false;
                }
            });
            cardFavorites.setAdapter(favoritesAdapter);
        }
        else {
            favoriteLayout.setVisibility(LinearLayout.GONE);
        }

        allTexts = (RecyclerView) rootView.findViewById(R.id.cardCategories);
        allTexts.setLayoutManager(manager);
        allTexts.setAdapter(categoriesAdapter);
    }

    public void getCategoriesAndFavorites () {
        cats.clear();
        favs.clear();
        Cursor cTexts = null;
        // The language code is uppercased before it is compared with the language column.
        String selection = "SELECT titledata, _id  FROM activitycategories WHERE language = '" + ActivityMain.LANG.getAbbrev().toUpperCase() + "' ";
        DataBase dbHelper = DataBase.getInstance(c);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cTitles = db.rawQuery(selection, null);


        if (cTitles != null) {
            if (cTitles.moveToFirst()) {
                do {
                    String dbVal = cTitles.getString(cTitles.getColumnIndex("titledata"));
                    ArrayList<ItemText> activity = new ArrayList<>();
                    // Joins each rating row to its activity name, limits both tables to the
                    // current language and to this category's id.
                    String selCategorie = "SELECT ar.textdata AS description, a.titledata AS activity, ar.rating, " +
                            "ar.matchdata, ar.idactivities AS activityid FROM activitiesrating ar " +
                            "LEFT JOIN activities a ON (ar.idactivities = a._id) " +
                            "WHERE ar.language = '" + ActivityMain.LANG.getAbbrev().toUpperCase() + "' AND " +
                            "a.language = '" + ActivityMain.LANG.getAbbrev().toUpperCase() + "' AND " +
                            "a.category = '" + cTitles.getInt(cTitles.getColumnIndex("_id")) + "'";
                    // Closes the previous category's cursor before the variable is reused.
                    if (cTexts != null) {
                        cTexts.close();
                    }
                    cTexts = db.rawQuery(selCategorie, null);
                    // The header is added whenever the category has any rows, even if none of them
                    // pass the phase and sign filter.
                    if (cTexts.moveToFirst()) {
                        // add category headline to recyclerview
                        cats.add(new ItemCategory(dbVal));
                        do {
                            int matchdata = cTexts.getInt(cTexts.getColumnIndex("matchdata"));
                            // matchdata must share at least one bit with the phase id and one with
                            // the sign id; e.g. matchdata 6 with phase id 4 gives 4 & 6 = 4 and
                            // passes, while sign id 1 gives 1 & 6 = 0 and drops the row.
                            if (((moonPhase.getId() & matchdata) != 0) && ((matchdata & (zodiac.getId())) != 0)) {
                                // get text items & add to recyclerview
                                int actID = cTexts.getInt(cTexts.getColumnIndex("activityid"));
                                boolean isFav = isActivityFavorite(actID);
                                // The rating column is 1-based, so rating 1 maps to values()[0].
                                ItemText item = new ItemText(cTexts.getString(cTexts.getColumnIndex("activity")), cTexts.getString(cTexts.getColumnIndex("description")), Enums.RATING.values()[cTexts.getInt(cTexts.getColumnIndex("rating")) - 1], actID, isFav);
                                activity.add(item);
                                if (isFav) {
                                    // add item to favoritearraylist
                                    favs.add(item);
                                }
                            }
                        } while (cTexts.moveToNext());
                        //sort by headline
                        Collections.sort(activity, new Comparator<ItemText>() {
                            @Override
                            public int compare(ItemText lhs, ItemText rhs) {
                                return lhs.getHeadline().compareTo(rhs.getHeadline());
                            }
                        });
                        // sort by rating
                        Collections.sort(activity, new Comparator<ItemText>() {
                            @Override
                            public int compare(ItemText lhs, ItemText rhs) {
                                return lhs.getRating().ordinal() - rhs.getRating().ordinal();
                            }
                        });
                        // Collections.sort is stable, so sorting by headline and then by rating
                        // ordinal groups rows by ascending rating, alphabetical within each
                        // rating; e.g. (B,1),(A,2),(A,1) becomes (A,1),(B,1),(A,2).
                        cats.addAll(activity);
                    }
                } while (cTitles.moveToNext());
            }
        }
        // Only the last category's cursor is still open after the loop.
        if (cTexts != null) {
            cTexts.close();
        }
        cTitles.close();
        db.close();
        dbHelper.close();
        // The same stable two-pass sort for favorites; the casts hold because only ItemText
        // objects are added to favs.
        Collections.sort(favs, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                ItemText itemText1 = (ItemText) lhs;
                ItemText itemText2 = (ItemText) rhs;
                return itemText1.getHeadline().compareTo(itemText2.getHeadline());
            }
        });
        Collections.sort(favs, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                ItemText itemText1 = (ItemText) lhs;
                ItemText itemText2 = (ItemText) rhs;
                return itemText1.getRating().ordinal() - itemText2.getRating().ordinal();
            }
        });
    }

    private boolean isActivityFavorite(int actID) {
        // The int is autoboxed, so contains compares Integer values with equals.
        if (favsAsIntegers.contains(actID)) {
            return true;
        }
        return false;
    }
}
