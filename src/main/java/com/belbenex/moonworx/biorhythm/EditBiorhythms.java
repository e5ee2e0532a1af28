/*
 * Shows every saved biorhythm in a reorderable list, where dragging changes the order and swiping
 * right asks whether to delete an entry. onCreate loads the list once from BioPreferences and
 * hands that same ArrayList to the adapter, so the drag and swipe callbacks edit the list the
 * adapter draws. Changes stay in memory and are written back through saveBiorhythms only when Back
 * is pressed; the main activity is then reopened with the biorhythm view requested. The add button
 * opens AddBiorhythm only in the PRO build and otherwise shows a purchase dialog.
 */
package com.belbenex.moonworx.biorhythm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EditBiorhythms extends AppCompatActivity implements   View.OnClickListener {
  private ArrayList<BiorhythmObject> biorhythmObjects = new ArrayList<>();
  private SharedPreferences sharedPrefs;
  /**
   * Default background, replaced by the caller's "background" extra and passed on to the adapter
   * and to AddBiorhythm.
   */
  private int background = R.mipmap.backwater;
  private SimpleDateFormat simpleDateFormat;
  private String sdf;
  private AdapterBiorhythmEdit bioAdapter;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private Context context;
  private BioPreferences bioPreferences;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;
    bioPreferences = new BioPreferences();
    // Empty when nothing has been saved; the adapter receives that same reference.
    biorhythmObjects = bioPreferences.getAllBiorhyms(this);
    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The date pattern comes from the default shared preferences key "date_format" and falls back
    // to day, month and year separated by dots.
    sdf = sharedPrefs.getString("date_format", "dd.MM.yyyy"); // standard date
    simpleDateFormat = new SimpleDateFormat(sdf);
    if (getIntent().hasExtra("background")) {
      background = getIntent().getIntExtra("background", 0);

    }

    setContentView(R.layout.activity_edit_biorhythms);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    findViewById(R.id.elementBackground).setBackgroundResource(background);
    findViewById(R.id.btn_add).setOnClickListener(this);
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallbackItemTouchHelper);

    recyclerView = (RecyclerView) findViewById(R.id.bioList);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    bioAdapter = new  AdapterBiorhythmEdit(this, biorhythmObjects, simpleDateFormat, background);
    recyclerView.setAdapter(bioAdapter);
    itemTouchHelper.attachToRecyclerView(recyclerView);
  }


  /**
   * Allows vertical dragging and right swipes; getMovementFlags returns the same flags again.
   */
  ItemTouchHelper.SimpleCallback simpleCallbackItemTouchHelper = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP |ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {

    @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      int from = viewHolder.getAdapterPosition();
      int to = target.getAdapterPosition();
      // Moves the entry within the shared list by removing and reinserting it, e.g. dragging from
      // 0 to 2 in [A,B,C] gives [B,C,A], before the adapter is told to animate the move.
      BiorhythmObject moveMe = biorhythmObjects.remove(from);
      biorhythmObjects.add(to, moveMe);
      bioAdapter.notifyItemMoved(from, to);
      return true;
    }

    @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
      final int swipeFlags = ItemTouchHelper.RIGHT;

      return makeMovementFlags(dragFlags,swipeFlags);
    }

    // Renumbers order from 0, so the saved sort order follows what is on screen.
    @Override
    public void onMoved(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final int fromPos, final RecyclerView.ViewHolder target, final int toPos, int x, int y) {
      super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

      for (int i = 0; i < biorhythmObjects.size(); i++) {
        biorhythmObjects.get(i).setOrder(i);
      }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
      // The position is captured now because the dialog callbacks run later and use it to remove
      // the confirmed row.
      final int adapterPosition = viewHolder.getAdapterPosition();
      String message = context.getString(R.string.biorhythm_of, biorhythmObjects.get(adapterPosition).getName()) + " " + context.getString(R.string.delete) + "?";

      AlertDialog.Builder builder = new AlertDialog.Builder(context)
          .setTitle(R.string.confirm)
          .setMessage(message)

          .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
            // The swiped row has already slid away; refreshing the adapter redraws it because the
            // list is unchanged.
            public void onClick(DialogInterface dialog, int which) { bioAdapter.notifyDataSetChanged(); }
          })
          // Back or a touch outside keeps the entry too, so the row comes back the same way.
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) { bioAdapter.notifyDataSetChanged(); }
          })
          .setNeutralButton(R.string.YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Removal only touches the in-memory list; the stored entries change when
              // onBackPressed saves it.
              biorhythmObjects.remove(adapterPosition);
              bioAdapter.notifyDataSetChanged();
            }
          });
      builder.show();

    }

    @Override public boolean isItemViewSwipeEnabled() {
      return true;
    }

    @Override public boolean isLongPressDragEnabled() {
      return true;
    }
  };





  @Override public void onBackPressed() {
    super.onBackPressed();
    // This is the only place where edits, reorders and deletions made on this screen reach the
    // stored preferences.
    bioPreferences.saveBiorhythms(context, biorhythmObjects);
    Intent intent = new Intent(this, ActivityMain.class);
    // CLEAR_TOP brings back an existing main activity instead of stacking a new one, and the extra
    // tells it to show the biorhythm view.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("showBioRhythm", true);
    startActivity(intent);
    finish();
  }

  @Override
  public void onClick(View v) {
    // The action_add id is also accepted, though onCreate registers this listener only on btn_add.
    if (v.getId() == R.id.btn_add || v.getId() == R.id.action_add) {
      if ( Constants.VERSION == Constants.TYPE.PRO) {
        Intent addBiorhythm = new Intent(this, AddBiorhythm.class);
        addBiorhythm.putExtra("background", background);
        startActivity(addBiorhythm);
      }
      else showBuyDialog();
    }
  }

  /**
   * Offers to open the app's market details page through ACTION_VIEW; the close button only
   * dismisses the dialog.
   */
  protected void showBuyDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.titleGetFull));
    builder.setMessage(getString(R.string.functionDisabledBuyApp));
    builder.setPositiveButton(R.string.button_buy, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.belbenex.moonworx"));
        startActivity(intent);
      }
    });
    builder.setNeutralButton(R.string.button_close, null);
    builder.create().show();
  }

}
