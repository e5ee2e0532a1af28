/*
 * Shows the moon and sun summary for the parent's current day: five phase images, current phase
 * and sign, ascending or descending state, void-of-course time, next sign and phase change, and
 * rise and set times. The view is a bare FrameLayout that populateViewForOrientation clears and
 * refills from fragment_today, so onConfigurationChanged can inflate the layout again into the
 * same container. LITE builds replace the detailed phase text with a purchase hint that opens the
 * app's store page.
 */
package com.belbenex.moonworx.daily;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.objects.Day;

public class FragmentMoonToday extends Fragment {

    private Context c;
    /**
     * Fetched again from the parent on every populate, so a rebuild shows the parent's current
     * day.
     */
    private Day day;
    private MoonWorx parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = (MoonWorx) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses c from onAttach; the FrameLayout is the container that later rebuilds reuse.
        FrameLayout fl = new FrameLayout(c);
        populateViewForOrientation(inflater, fl);
        return fl;
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        day = parent.getDay();
        viewGroup.removeAllViewsInLayout();
        // Inflating with a root attaches the layout and returns the root, so subview is the
        // container and findViewById searches the new children.
        View subview = inflater.inflate(R.layout.fragment_today, viewGroup);

        // Moon and sun stuff
        int[] curPhase = day.getMoonImages();
        ((ImageView) subview.findViewById(R.id.moonPhase_1)).setImageResource(curPhase[0]);
        ((ImageView) subview.findViewById(R.id.moonPhase_2)).setImageResource(curPhase[1]);
        ((ImageView) subview.findViewById(R.id.moonPhase_3)).setImageResource(curPhase[2]);
        ((ImageView) subview.findViewById(R.id.moonPhase_4)).setImageResource(curPhase[3]);
        ((ImageView) subview.findViewById(R.id.moonPhase_5)).setImageResource(curPhase[4]);

        ((TextView) subview.findViewById(R.id.headlinePhaseNow)).setText(day.getStrPhaseCurrent());
        ((TextView) subview.findViewById(R.id.signNow)).setText("in " + day.getStrSignNow());

        // The sign decides which string resource is returned for the ascending or descending
        // state.
        String ascDesc = getString(Functions.getAscDesc(day.geteSignNow()));

        ((TextView) subview.findViewById(R.id.asc_desc)).setText(ascDesc);

        ((TextView) subview.findViewById(R.id.vocFrom)).setText(getString(R.string.void_of_course_from, day.getDtVoidOfCourse().toString(parent.getSimpleDateTimeFormat())));

        // The void-of-course section is made visible only on void days; otherwise it keeps its
        // visibility from the layout.
        if (day.isVoidOfCourse()) {
            subview.findViewById(R.id.voc).setVisibility(View.VISIBLE);
        }

        ((TextView) subview.findViewById(R.id.signNext)).setText(getString(R.string.signChangeText, day.getStrSignNext(), day.getDtSignNext().toString(parent.getSimpleDateTimeFormat())));
        ((TextView) subview.findViewById(R.id.datePhaseNext)).setText(day.getDatePhaseNextStr());
        ((ImageView) subview.findViewById(R.id.zodiacIcon)).setImageResource(day.getImgSignNow());
        ((TextView) subview.findViewById(R.id.txtPhaseNowHeadline)).setText(day.getStrPhaseCurrent() + " in " + day.getStrSignNow());
        ((TextView) subview.findViewById(R.id.txtPhaseNowSubline)).setText(getString(R.string.inSign, day.getDtSignNow().toString(parent.getSimpleDateTimeFormat())));
        TextView txtPhaseNow = ((TextView) subview.findViewById(R.id.txtPhaseNow));

        // LITE builds show a purchase hint in place of the detailed phase text.
        if (Constants.VERSION == Constants.TYPE.LITE) {
            // show purchase hint
            txtPhaseNow.setText(getString(R.string.wantKnowMoreBuyApp));
            txtPhaseNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the app's listing through the market scheme.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.belbenex.moonworx"));
                    startActivity(goToMarket);
                }
            });
        }
        else {
            // show more info
            txtPhaseNow.setText(day.getTxtPhaseNow());
        }

        ((TextView) subview.findViewById(R.id.moonRiseSet)).setText(day.getStrMoonRiseSet());
        ((TextView) subview.findViewById(R.id.sunRiseSet)).setText(day.getStrSunRiseSet());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        c = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getView returns the FrameLayout built in onCreateView, so the new orientation's layout
        // is inflated into the same container.
        super.onConfigurationChanged(newConfig);
        // rebuild the layout for the new orientation
        populateViewForOrientation(LayoutInflater.from(c), (ViewGroup) getView());
    }
}
