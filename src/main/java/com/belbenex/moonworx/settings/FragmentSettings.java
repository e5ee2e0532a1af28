/*
 * Builds the settings screen from the groups in Constants.settingItems. Each group becomes a
 * rounded card holding a headline, a one-pixel divider and a one-column RecyclerView of
 * ItemSettings, whose values come from the default SharedPreferences. onCreateView wraps
 * everything in a FrameLayout, so onConfigurationChanged can reapply the language configuration
 * and rebuild the content inside that same container. The context field is set in onAttach and
 * again in onCreate. listViews is refilled on every build and read by onViewCreated to give each
 * list a minimum height. onItemClick opens the detail activity for a clicked position.
 */
package com.belbenex.moonworx.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.info.ActivityInfoDetail;

import java.util.ArrayList;

public class FragmentSettings extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Holds one RecyclerView per settings group from the latest build; onViewCreated walks it to
     * set each list's minimum height.
     */
    private ArrayList<RecyclerView> listViews;
    /**
     * Set in onAttach and again in onCreate from getActivity(); used for building views, reading
     * preferences and creating intents.
     */
    private Context context;

    public FragmentSettings() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // With no activity to build the screen in, the fragment launches the Start activity
        // instead.
        if (context == null) {
            Intent startIntent = new Intent(getActivity(), Start.class);
            startActivity(startIntent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A plain FrameLayout is returned so that later rebuilds can clear and refill this same
        // container rather than replace the fragment's root view.
        FrameLayout fl = new FrameLayout(context);
        populateViewForOrientation(inflater, fl);

        return fl;
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // A fresh list on each build means onViewCreated never measures lists left over from an
        // earlier layout.
        listViews = new ArrayList<>();
        // Without clearing first, a rebuild after a configuration change would stack a second copy
        // of the screen under the first.
        viewGroup.removeAllViewsInLayout();
        // Inflating with the container as root attaches simple_view to it and returns the
        // container, so the findViewById calls below search inside it.
        View subview = inflater.inflate(R.layout.simple_view,
                viewGroup);

        LinearLayout layout = (LinearLayout) subview.findViewById(R.id.layout);
        ScrollView scrollView = (ScrollView) subview.findViewById(R.id.elementBackground);
        scrollView.setBackgroundResource(ActivityMain.BACKGROUND);

        setSettingsItems(layout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The language configuration is applied before rebuilding, so the getString calls in
        // setSettingsItems return texts in the chosen language.
        Configuration configuration = new LanguageHelper().setLanguage(context);
        getResources().updateConfiguration(configuration,null);

        populateViewForOrientation(LayoutInflater.from(context), (ViewGroup) getView());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Intent intent = new Intent(context, ActivityInfoDetail.class);
        // The position within the clicked list is sent as "settings_detail";
        // FLAG_ACTIVITY_NO_HISTORY keeps the detail screen off the back stack once the user leaves
        // it.
        intent.putExtra("settings_detail", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("background", ActivityMain.BACKGROUND);

        startActivity(intent);

    }

    private void setSettingsItems(LinearLayout layout) {

        Constants.buildSettingItems();

        // In each group, element 0 is the headline string id and every later element is a setting
        // title id. For example, {A, B, C} gives the headline getString(A) and two rows, one for B
        // and one for C.
        for (int[] subSettingItems : Constants.settingItems) {
            ArrayList<ItemSettings> itemSettings = new ArrayList<>();
            String subTitle = "";

            for (int j = 0; j < subSettingItems.length; j++) {
                String item = getString(subSettingItems[j]);
                if (j == 0) {
                    subTitle = item;
                } else {
                    // getKeyByValue returns null when no KEY has this title id, and key.getIcon()
                    // would then throw, so every id after the first must match a KEY title.
                    Keys.KEY key = Keys.getKeyByValue(subSettingItems[j]);
                    Object defaultVal = getDefaultSettingOf(key);

                    ItemSettings itemSetting = new ItemSettings(key, subSettingItems[j], defaultVal, key.getIcon());
                    itemSettings.add(itemSetting);
                }
            }

            // getDimension returns pixels as a float; the cast drops the fraction.
            int halfMargin = (int) context.getResources().getDimension(R.dimen.half_margin);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 0, halfMargin);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(params);
            linearLayout.setPadding(halfMargin, halfMargin, halfMargin, halfMargin);
            linearLayout.setBackgroundResource(R.drawable.black_rounded_corners);

            TextView subTitleView = new TextView(context);
            subTitleView.setTextAppearance(context, R.style.primaryBoldHeadline);
            subTitleView.setText(subTitle);
            linearLayout.addView(subTitleView);

            LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );
            paramsLine.setMargins(0, halfMargin, 0, halfMargin);

            View line = new View(context);
            line.setLayoutParams(paramsLine);
            line.setBackgroundResource(R.color.lighter_gray);
            linearLayout.addView(line);

            RecyclerView recyclerView = new RecyclerView(context);
            AdapterItem adapterItem = new AdapterItem(context, itemSettings);
            // A single-column grid with vertical scrolling switched off, so the rows scroll with
            // the outer ScrollView rather than inside each card.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 1){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapterItem);
            linearLayout.addView(recyclerView);
            listViews.add(recyclerView);

            layout.addView(linearLayout);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        for (int i = 0; i < listViews.size(); i++) {
            // measure(0,0) passes an UNSPECIFIED spec for both sides. The minimum height is the
            // first child's height times the child count; for example, 4 rows of 48 px give 192.
            // This assumes rows of equal height and at least one child per list.
            listViews.get(i).measure(0,0);
            int childHeight = listViews.get(i).getChildAt(0).getMeasuredHeight();
            listViews.get(i).setMinimumHeight(childHeight * listViews.get(i).getChildCount());
        }
    }

    private Object getDefaultSettingOf(Keys.KEY key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The returned type follows the key's DATATYPE: String (null if absent), Integer (default
        // 0), Float for tDouble (default 0), double[] for a point, or Boolean (default false).
        switch (key.getDatatype()) {
            case tString:
                return prefs.getString(key.getPrefKey(), null);
            case tInteger:
                return prefs.getInt(key.getPrefKey(), 0);
            case tDouble:
                return prefs.getFloat(key.getPrefKey(), 0);
            case tPoint:
                double [] result = new double[2];
                // Only location is read as a point, from the separate float keys "lat" and "lng"
                // widened to double; any other tPoint key yields null.
                if (key == Keys.KEY.location) {
                    result[0] = prefs.getFloat("lat",0);
                    result[1] = prefs.getFloat("lng",0);
                } else {
                    return null;
                }
                return result;
            case tBoolean:
                return prefs.getBoolean(key.getPrefKey(), false);
            default:
                return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate, so the context is already set when onCreate reads it.
        this.context = context;
    }

}
