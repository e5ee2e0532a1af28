/*
 * Shows all saved biorhythms in a simple grid inside the parent FragmentBiorhythm, using its date
 * format, background and today's date. The column count depends on orientation: one column in
 * portrait and two otherwise. It is worked out in onCreate and again on each configuration change,
 * before the view is rebuilt with the same adapter.
 */
package com.belbenex.moonworx.biorhythm;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbenex.moonworx.R;

public class FragmentBioList extends Fragment {
  private FragmentBiorhythm parent;
  private Context context;
  private AdapterBiorhythms adapter;
  protected View rootView;
  private int spanCount;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast requires the parent fragment to be a FragmentBiorhythm.
    parent = (FragmentBiorhythm) getParentFragment();
    BioPreferences bioPreferences = new BioPreferences();
    // The list is empty when nothing has been saved; it is passed to the adapter as it is.
    adapter = new AdapterBiorhythms(context, bioPreferences.getAllBiorhyms(getActivity()),
        parent.getSimpleDateFormat(), parent.getBackground(), AdapterBiorhythms.ViewType.SIMPLE);
    // context was set in onAttach, which runs before onCreate.
    int orientation = context.getResources().getConfiguration().orientation;
    spanCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout mainContainer = new FrameLayout(getActivity());
    populateViewForOrientation(inflater, mainContainer);
    return mainContainer;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int orientation = context.getResources().getConfiguration().orientation;
    spanCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
    // spanCount must be updated before populating, because the new GridLayoutManager reads it
    // there.
    populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
  }

  private void populateViewForOrientation(LayoutInflater inflater, ViewGroup container) {
    // Clears the previous layout from the FrameLayout so that re-inflating after rotation does not
    // add a second copy.
    container.removeAllViewsInLayout();
    rootView = inflater.inflate(R.layout.fragment_bio_list, container);
    // Today's time is read from the parent again on every rebuild, so the adapter shows values for
    // the parent's current day.
    adapter.setTodayCalendar(parent.getTodayCalendar().getTimeInMillis());
    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.bioRhythmElements);
    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, spanCount);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(adapter);

  }


  @Override public void onAttach(Context context) {
    super.onAttach(context);

    this.context = context;
  }



}
