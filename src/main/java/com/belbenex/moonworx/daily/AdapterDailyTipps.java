/*
 * Shows a mixed list of category headers and rated activity texts in a RecyclerView, and lets the
 * user mark activities as favorites. The owning fragment builds two instances over shared lists:
 * one for all categories and one for favorites, both holding the same list of favorite ids. In the
 * PRO build, tapping a text row opens a full-screen dialog whose star button toggles the favorite,
 * writes the whole id list as JSON to the default shared preferences and then calls the fragment
 * to rebuild its lists. Row colours and icons come from each item's rating, resolved against the
 * color_preferences store.
 */
package com.belbenex.moonworx.daily;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.Enums;

import java.util.ArrayList;

class AdapterDailyTipps extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Rows actually shown; every position passed to the binding and type methods indexes into this
     * list.
     */
    private ArrayList<Item> itemsToDisplay;
    /**
     * The other adapter's list; when an item is unfavorited in the categories adapter it is
     * removed from here, and the fragment passes its favorites list in this slot.
     */
    private ArrayList<Item> itemsToChange;
    private final int background;
    private SharedPreferences sharedPrefs, colorPrefs;
    /**
     * Favorite activity ids, the same list instance the fragment and the other adapter hold, so a
     * toggle here is seen by all of them and is saved as a whole on each change.
     */
    private final ArrayList<Integer> favorites;
    /**
     * True for the favorites card, where unfavoriting removes the row from the displayed list
     * itself rather than from the other list.
     */
    private final boolean isFavoritesAdapter;
    private final FragmentMoonTexts parent;

    public AdapterDailyTipps(Context context, ArrayList<Item> itemsToDisplay, int background,
                             ArrayList<Integer> favorites, boolean isFavoritesAdapter,
                             FragmentMoonTexts parent, ArrayList<Item> itemsToChange) {
        this.context = context;
        this.itemsToDisplay = itemsToDisplay;
        this.itemsToChange = itemsToChange;
        this.background = background;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Separate private store that the rating's getColor reads, so row and toolbar colours
        // follow the user's colour choices.
        colorPrefs = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        this.favorites = favorites;
        this.parent = parent;
        this.isFavoritesAdapter = isFavoritesAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type comes from getItemViewType; any type other than a header gets the text row
        // layout.
        if (viewType == Item.TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
            return new HeaderViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_tipp, parent, false);
        return new TextViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == Item.TYPE_HEADER) {
            // The cast relies on every header-type row being an ItemCategory.
            ItemCategory category = (ItemCategory) itemsToDisplay.get(position);
            ((HeaderViewHolder) holder).bindValues(category.getCategory());
        }
        else {
            ItemText itemText = (ItemText) itemsToDisplay.get(position);
            TextViewHolder holder1 = ((TextViewHolder) holder);
            holder1.bindValues(itemText);
            // Only the PRO build registers the click listener, so in other builds text rows do not
            // open the detail dialog.
            if (Constants.VERSION == Constants.TYPE.PRO) {
                holder1.item.setOnClickListener(this);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemsToDisplay.size();
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the text row and the dialog's star button; the view id picks
        // the case, and both views carry the ItemText as their tag.
        switch (v.getId()) {
            case R.id.textItem:
                // The tag was set in TextViewHolder.bindValues.
                ItemText tag = (ItemText) v.getTag();

                // Full-screen dialog with no title bar, using the same sign background as the
                // fragment.
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.dialog_informations);
                ((LinearLayout) dialog.findViewById(R.id.dialogBackground)).setBackgroundResource(background);
                Toolbar toolbar = ((Toolbar) dialog.findViewById(R.id.toolbar));
                toolbar.setTitle(tag.getHeadline());
                toolbar.setNavigationIcon(tag.getRating().getIconResource());
                toolbar.setBackgroundColor(tag.getRating().getColor(colorPrefs));
                ((TextView) dialog.findViewById(R.id.info_text)).setText(tag.getDescription());
                ImageView btnFavorite = (ImageView) dialog.findViewById(R.id.btn_activityAsFavorite);
                // The star needs the same ItemText as its tag so the favorite case below can find
                // the item.
                btnFavorite.setTag(tag);
                if (tag.isFavorite()) {
                    btnFavorite.setImageResource(R.mipmap.btn_favorite);
                }
                else {
                    btnFavorite.setImageResource(R.mipmap.btn_unfavorite);
                }
                // The adapter itself is the listener, so a tap on the star comes back into onClick
                // as the btn_activityAsFavorite case.
                btnFavorite.findViewById(R.id.btn_activityAsFavorite).setOnClickListener(this);
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.btn_activityAsFavorite:
                ImageView asFavoriteBtn = (ImageView) v;
                ItemText itemTag = (ItemText) v.getTag();
                // The flag is flipped first, so the branch below acts on the new state.
                itemTag.setIsFavorite(!itemTag.isFavorite());
                Gson gson;
                SharedPreferences.Editor editor;
                String json;
                gson = new Gson();
                editor = sharedPrefs.edit();
                if (itemTag.isFavorite()) {
                    asFavoriteBtn.setImageResource(R.mipmap.btn_favorite);
                    // The whole id list is serialised and written with apply, which stores it
                    // asynchronously.
                    favorites.add(itemTag.getActivityId());
                    json = gson.toJson(favorites);
                    editor.putString(Enums.PREF_KEYS.FavoriteActivities.getKey(), json);
                    editor.apply();
                }
                else {
                    asFavoriteBtn.setImageResource(R.mipmap.btn_unfavorite);
                    // Drops the id from the shared list before the list is saved.
                    for (int i = 0; i < favorites.size(); i++) {
                        if (favorites.get(i) == itemTag.getActivityId()) {
                            favorites.remove(i);
                        }
                    }
                    json = gson.toJson(favorites);
                    editor.putString(Enums.PREF_KEYS.FavoriteActivities.getKey(), json);
                    editor.apply();
                    // Either way the item leaves the favorites list: here it is the displayed
                    // list, in the categories adapter it is itemsToChange.
                    if (isFavoritesAdapter) {
                        itemsToDisplay.remove(itemTag);
                    }
                    else {
                        itemsToChange.remove(itemTag);
                    }
                }
                // The fragment rebuilds both adapters, so both cards show the change and the
                // favorites card hides when it becomes empty.
                parent.setViewElements();
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type decides both the holder created and the grid span in the fragment.
        return itemsToDisplay.get(position).getType();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView activity;
        public TextView description;
        public TextView category;
        public ImageView asFavorite;
        public ImageView icon;
        public LinearLayout item;

        public TextViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.textItem);
            activity = (TextView) itemView.findViewById(R.id.activity);
            description = (TextView) itemView.findViewById(R.id.description);
            icon = (ImageView) itemView.findViewById(R.id.iconDO);
        }

        public void bindValues(ItemText itemText) {
            item.setBackgroundColor(itemText.getRating().getColor(colorPrefs));
            activity.setText(itemText.getHeadline());
            icon.setImageResource(itemText.getRating().getIconResource());
            // The tag lets onClick recover the bound item from the tapped row.
            item.setTag(itemText);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView category;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            category = (TextView) itemView.findViewById(R.id.category);
        }

        public void bindValues(String category) {
            this.category.setText(category);
        }
    }
}
