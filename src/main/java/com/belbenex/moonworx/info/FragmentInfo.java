/*
 * Info menu screen: builds one rounded card per Keys.Groups value, each holding a headline, a
 * divider and a single-column, non-scrolling RecyclerView of that group's items. The cards go into
 * simple_view inside a FrameLayout created in onCreateView, and each list is recorded in
 * listViews. onViewCreated then gives every list a minimum height of its first row's height times
 * its row count. A configuration change reapplies the language and rebuilds the cards in the same
 * FrameLayout. onItemClick sends position 9 to a feedback email chooser and any other position to
 * ActivityInfoDetail.
 */
package com.belbenex.moonworx.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.jaredrummler.android.device.DeviceName;

import java.util.ArrayList;
import java.util.List;

public class FragmentInfo extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Host context; set in onAttach and onCreate and used to create every view.
     */
    private Context context;
    /**
     * One RecyclerView per group, in Groups order; each rebuild replaces it with a new list.
     */
    private ArrayList<RecyclerView> listViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        if (context == null) {
            startActivity(new Intent(getActivity(), Start.class));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated follows onCreateView, so listViews already holds every group's list;
        // measure(0, 0) passes unspecified specs in both directions so each list sizes itself to
        // its content.
        for (int i = 0; i < listViews.size(); i++) {
            listViews.get(i).measure(0, 0);

            RecyclerView listView = listViews.get(i);

            // Höhe eines Einzelelements bestimmen
            int childViewHeight = listView.getChildAt(0).getMeasuredHeight();
            // Mindesthöhe einstellen auf childViewHeight * Anzahl Elemente
            listViews.get(i).setMinimumHeight(childViewHeight * listView.getChildCount());

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This FrameLayout stays the fragment's root across rebuilds, which lets
        // onConfigurationChanged refill it through getView().
        FrameLayout frameLayout = new FrameLayout(context);
        populateViewForOrientation(inflater, frameLayout);
        return frameLayout;
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Clearing the old children first keeps a rebuild from adding a second set of cards.
        viewGroup.removeAllViewsInLayout();
        listViews = new ArrayList<>();

        // Inflating with viewGroup as root attaches simple_view to it and returns the root, so
        // findViewById searches the new content.
        View view = inflater.inflate(R.layout.simple_view, viewGroup);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

        // Reads ActivityMain.BACKGROUND at each build, so a rebuild shows the current value.
        view.findViewById(R.id.elementBackground).setBackgroundResource(ActivityMain.BACKGROUND);

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<List<ItemInfo>> items = new ArrayList<>();

        // keys and items are parallel lists in group order, and each item lands in its own group's
        // list in enum order: MOON and ZODIAC collect four items each, BIORHYTHM two.
        for (Keys.Groups group: Keys.Groups.values()) {
            keys.add(getString(group.getTitle()));
            ArrayList<ItemInfo> list = new ArrayList<>();

            for (Keys.Items item: Keys.Items.values()) {
                if (item.getGroup() == group) {
                    list.add(new ItemInfo(item));
                }
            }
            items.add(list);
        }

        for (int i = 0; i < keys.size(); i++) {
            int half_margin = (int) context.getResources().getDimension(R.dimen.half_margin);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // The bottom margin separates one card from the next.
            params.setMargins(0, 0, 0, half_margin);

            LinearLayout group = new LinearLayout(context);
            group.setOrientation(LinearLayout.VERTICAL);
            group.setLayoutParams(params);
            group.setPadding(half_margin, half_margin, half_margin, half_margin);
            group.setBackgroundResource(R.drawable.black_rounded_corners);

            TextView txtGroup = new TextView(context);
            txtGroup.setTextAppearance(context, R.style.primaryBoldHeadline);
            txtGroup.setText(keys.get(i));
            group.addView(txtGroup);

            // A divider 1 px high spanning the card, with half a margin above and below.
            LinearLayout.LayoutParams params_divider = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );

            params_divider.setMargins(0, half_margin, 0, half_margin);

            View divider = new View(context);
            divider.setLayoutParams(params_divider);
            divider.setBackgroundResource(R.color.lighter_gray);
            group.addView(divider);

            AdapterInfoItem infoAdapter = new AdapterInfoItem(context, items.get(i));
            RecyclerView recyclerView = new RecyclerView(context);
            // A one-column grid that refuses vertical scrolling, so the list does not scroll on
            // its own inside the card.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 1) {

                @Override
                public boolean canScrollVertically() {
                    return false;
                }

            });

            // The item lists never change after creation, so adapter updates cannot alter the
            // list's size.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(infoAdapter);

            group.addView(recyclerView);

            listViews.add(recyclerView);
            layout.addView(group);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Position i is used directly as the Keys.Items ordinal; position 9 opens the feedback chooser
     * instead, so ordinal 9 never reaches the detail screen from here. No background extra is
     * sent, so the detail screen uses its default.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == 9) {
            String body = "Geräte-Infos:\nAndroid Version: " + Build.VERSION.RELEASE
                    + "(API " + Build.VERSION.SDK_INT + ")"
                    + "\nGerät: " + DeviceName.getDeviceName();

            String appVersion = "";
            try {
                // Stays empty if the lookup fails, leaving the subject with just its prefix and a
                // trailing space.
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.setType("text/email");
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@vendor.example"});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback MoonWorx Android " + appVersion);
            mailIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(mailIntent, getString(R.string.send_feedback)));
        } else {
            Intent intent = new Intent(context, ActivityInfoDetail.class);
            intent.putExtra("info_detail", i);
            // With NO_HISTORY the detail activity is not kept in the back stack once the user
            // leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper languageHelper = new LanguageHelper();
        Configuration config = languageHelper.setLanguage(context);
        getResources().updateConfiguration(config, null);
        // getView() returns the FrameLayout from onCreateView, so the cards are rebuilt in place
        // for the new orientation and language.
        populateViewForOrientation(LayoutInflater.from(context), (ViewGroup) getView());
    }

}
