/*
 * Shows the options of one setting as rows with a title, an icon and a check mark. Tapping a row
 * moves the check mark to it and writes the item's value under the setting's preference key, using
 * the key's datatype. It then starts Start on first run, or otherwise ActivityMain with
 * "showSettings". The selected field holds the holder of the row last bound as selected, so that a
 * tap can hide that row's mark.
 */
package com.belbenex.moonworx.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;

import java.util.List;

class AdapterDetailsItem extends RecyclerView.Adapter<AdapterDetailsItem.ViewHolder> {
    private List<ItemSettings> objects;
    private Context context;
    /**
     * Null until a row whose item is selected has been bound; the tap handler then clears this
     * holder's check mark.
     */
    private ViewHolder selected;
    /**
     * Set by ActivitySettingsDetail when no language has been stored yet; it decides which screen
     * follows a save.
     */
    private boolean initialStart;

    public AdapterDetailsItem (Context pContext, List<ItemSettings> pObjectArr){
        this.context = pContext;
        this.objects = pObjectArr;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterDetailsItem.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_item, parent, false);

        AdapterDetailsItem.ViewHolder vh = new AdapterDetailsItem.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The holder is recorded before binding, so a later tap can uncheck whichever row was
        // bound as selected last.
        if(objects.get(position).isSelected()){
            selected = holder;
        }

        holder.bindValues(objects.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return objects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public ImageView checked;
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.checked = (ImageView) itemView.findViewById(R.id.checked);
            this.itemView = itemView;
        }

        public void bindValues(ItemSettings object)
        {
            title.setText(context.getString(object.getTitleResId()));
            icon.setImageResource(object.getIcon());
            if(object.isSelected()){
                checked.setVisibility(View.VISIBLE);
            } else {
                // A recycled holder may still show the check mark of a previous item
                checked.setVisibility(View.GONE);
            }

            itemView.setTag(object);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final ItemSettings obj = (ItemSettings) view.getTag();
            Keys.KEY key = obj.getKey();

            // selected is only set if the selected row has been bound; with no selection there is
            // no check mark to clear.
            AdapterDetailsItem.ViewHolder viewToUncheck = selected;
            if (viewToUncheck != null) viewToUncheck.checked.setVisibility(View.GONE);

            // The new row is checked right away, before the save below starts the next screen.
            checked.setVisibility(View.VISIBLE);

            obj.setSelected(true);

            save(key, obj.getDefaultVal());
        }


    }

    private void save(Keys.KEY key, Object val){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        // The key's datatype picks the editor method, and val must be the matching boxed type, or
        // the cast throws ClassCastException: tString needs a String, tInteger an Integer and
        // tDouble a Float, which is stored with putFloat. Any other datatype writes nothing but
        // still commits and navigates.
        switch (key.getDatatype()){
            case tString:
                editor.putString(key.getPrefKey(), (String) val);
                break;

            case tInteger:
                editor.putInt(key.getPrefKey(), (Integer) val);
                break;

            case tDouble:
                editor.putFloat(key.getPrefKey(), (Float) val);
                break;

        }

        // commit is synchronous, so the value is on disk before the next activity starts and reads
        // it.
        editor.commit();

        if(initialStart){
            // context is the activity that created this adapter, so starting an activity needs no
            // new-task flag.
            context.startActivity(new Intent(context, Start.class));
        }else {
            Intent intent = new Intent(context, ActivityMain.class);
            intent.putExtra("showSettings", true);
            context.startActivity(intent);
        }
    }

    public void setInitialStart(boolean initialStart) {
        this.initialStart = initialStart;
    }
}
