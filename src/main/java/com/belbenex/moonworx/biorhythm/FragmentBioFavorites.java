/*
 * Shows the favorite biorhythms in a one-column detail list inside the parent FragmentBiorhythm,
 * which supplies the date format, the background and today's date. Favorites are picked once in
 * onCreate; if none is marked, every saved entry is shown, e.g. three entries with no favorite all
 * appear. The view is rebuilt on configuration changes and reuses the same adapter.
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

import java.util.ArrayList;

public class FragmentBioFavorites  extends Fragment {

  private FragmentBiorhythm parent;
  private Context context;
  private AdapterBiorhythms adapter;
  protected View rootView;
  private ArrayList<BiorhythmObject> favorites;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires this fragment to be nested in a FragmentBiorhythm; otherwise the cast fails.
    parent = (FragmentBiorhythm) getParentFragment();
    BioPreferences bioPreferences = new BioPreferences();
    ArrayList<BiorhythmObject> all_rhythms = bioPreferences.getAllBiorhyms(getActivity());
    favorites = new ArrayList<>();
    for (int i = 0; i < all_rhythms.size(); i++) {
      if (all_rhythms.get(i).isFavorite()) {
        favorites.add(all_rhythms.get(i));
      }
    }
    if (favorites.size() == 0)
      favorites.addAll(all_rhythms);

    // context is already set here because onAttach runs before onCreate.
    adapter = new AdapterBiorhythms(context, favorites, parent.getSimpleDateFormat(), parent.getBackground(), AdapterBiorhythms.ViewType.DETAIL);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout mainContainer = new FrameLayout(getActivity());
    populateViewForOrientation(inflater, mainContainer);
    return mainContainer;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
  }

  private void populateViewForOrientation(LayoutInflater inflater, ViewGroup container) {
    // On a configuration change the container is the FrameLayout from onCreateView; its old
    // children are cleared so the new layout does not stack on top.
    container.removeAllViewsInLayout();
    // When a root is given, inflate attaches the layout and returns that root, so rootView is the
    // container itself.
    rootView = inflater.inflate(R.layout.fragment_bio_list, container);
    adapter.setTodayCalendar(parent.getTodayCalendar().getTimeInMillis());
    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.bioRhythmElements);
    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(adapter);

  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;

  }
}
