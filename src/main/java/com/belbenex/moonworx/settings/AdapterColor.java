/*
 * Lists the color settings as rows with a title and a color swatch. Tapping a row opens a
 * ColorPicker preset with that item's ARGB parts. The picked color updates the item, redraws the
 * list and is stored as an "#AARRGGBB" string in the "color_preferences" file. The picker opened
 * last is kept in cp and is available through getCp.
 */
package com.belbenex.moonworx.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;

import java.util.List;

public class AdapterColor extends RecyclerView.Adapter<AdapterColor.ViewHolder> {
    private List<ItemColor> objects;
    private Activity activity;
    private Context context;
    /**
     * The picker created by the latest tap; each tap replaces it, and the callback uses it to
     * close the dialog.
     */
    private ColorPicker cp;

    public AdapterColor (Activity pActivity, List<ItemColor> pObjectArr){
        this.activity = pActivity;
        // Preferences are opened through the application context, while the activity is kept for
        // the picker dialog, which needs an activity window.
        this.context = pActivity.getApplicationContext();
        this.objects = pObjectArr;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterColor.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_item, parent, false);

        AdapterColor.ViewHolder vh = new AdapterColor.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.bindValues(objects.get(position), position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return objects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public View itemView;
        /**
         * Adapter position recorded at bind time; the picker callback uses it to reach the list
         * item it must update.
         */
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.itemView = itemView;
        }

        public void bindValues(ItemColor object, int pPosition)
        {
            title.setText(object.getTitle());
            icon.setBackgroundColor(object.getIcon());
            itemView.setTag(object);
            itemView.setOnClickListener(this);
            position = pPosition;
        }

        @Override
        public void onClick(View view) {
            final ItemColor obj = (ItemColor) view.getTag();
            // The four ints are passed in array order to the ColorPicker constructor as its
            // starting color.
            int[] colors = obj.getColorAsARGB();


            cp = new ColorPicker(activity, colors[0], colors[1], colors[2], colors[3]);

            cp.setCallback(new ColorPickerCallback() {
                @Override
                public void onColorChosen(@ColorInt int color) {
                    // The item is updated first, so that rebinding every row through
                    // notifyDataSetChanged draws the new swatch.
                    objects.get(position).setIcon(color);
                    notifyDataSetChanged();
                    // %08X keeps leading zeros and prints negative ints as unsigned hex. For
                    // example, 0xFF336699 becomes "#FF336699" and 0x00112233 becomes "#00112233".
                    saveColor(obj.getKey(), String.format("#%08X",(0xFFFFFFFF & color)));
                    cp.dismiss();
                }
            });

            cp.show();
        }
    }

    public ColorPicker getCp() {
        return cp;
    }

    private void saveColor(Keys.COLOR_KEY key, String color){
        SharedPreferences prefs = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // The preference name is "color_" followed by the key's toString, so each color key has
        // its own entry.
        editor.putString("color_" + key.toString(), color );
        editor.commit();
    }
}
